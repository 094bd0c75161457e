/*
 * Lets subclasses refresh when a local broadcast with the action "com.gn.datamonitor.updated"
 * arrives, but only while the activity is in the foreground: onResume registers a receiver,
 * onPause unregisters it, and each matching broadcast calls onUsageUpdated.
 */
package com.gn.codebase.datamonitor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseDataMonitorActivity extends AppCompatActivity {

    private BroadcastReceiver updateReceiver;

    protected abstract void onUsageUpdated();

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(BaseDataMonitorActivity.this).unregisterReceiver(updateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.gn.datamonitor.updated");
        // A new receiver is made on every resume and onPause unregisters the one stored here, so
        // the two callbacks must stay paired.
        updateReceiver = new UpdateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, updateFilter);
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gn.datamonitor.updated")) {
                onUsageUpdated();
            }
        }
    }
}
