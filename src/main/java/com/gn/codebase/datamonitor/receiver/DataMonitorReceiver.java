/*
 * Forwards each broadcast it receives to DataMonitorService, copying the broadcast's action onto
 * the service intent, but only while the data-monitor preference is on, which it counts as on when
 * never set.
 */
package com.gn.codebase.datamonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.storage.ServiceLocator;

public class DataMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ServiceLocator.instance.getPreferences().getBoolean(context.getString(R.string.pref_data_monitor_enabled), true)) {
            Intent serviceIntent = new Intent (context, DataMonitorService.class);
            serviceIntent.setAction(intent.getAction());
            context.startService(serviceIntent);
        }

    }

}
