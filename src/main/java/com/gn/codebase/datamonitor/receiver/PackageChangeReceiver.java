/*
 * Tells DataMonitorService about package changes while the data-monitor preference is on, which is
 * the default. A real uninstall starts the service with the uninstall action and the package name.
 * A replacement of this app starts it with no action.
 */
package com.gn.codebase.datamonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.storage.ServiceLocator;

public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ServiceLocator.instance.getPreferences().getBoolean(context.getString(R.string.pref_data_monitor_enabled), true)) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // An update delivers a removal with EXTRA_REPLACING true; skipping it keeps the
                // usage data of apps that are only being upgraded.
                if (replacing) {
                    return;
                }
                // The data string has the form package:<name>, so the name is everything after
                // that prefix.
                String packageName = intent.getDataString().substring("package:".length(), intent
                        .getDataString().length());

                if (packageName != null) {
                    Intent serviceIntent = new Intent (context, DataMonitorService.class);
                    serviceIntent.setAction("com.gn.datamonitor.uninstall");
                    serviceIntent.putExtra("com.gn.datamonitor.extra.package", packageName);
                    context.startService(serviceIntent);
                }

            } else if(action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)){
                Intent serviceIntent = new Intent (context, DataMonitorService.class);
                context.startService(serviceIntent);
            }
        }
    }
}
