/*
 * Records per-app data usage through DataUsageManager, each time on a new UsageCollectTask given
 * an operation code and a second integer, and broadcasts com.gn.datamonitor.updated afterwards.
 * onStartCommand maps incoming actions to these calls: hourly timer, explicit collect, shutdown,
 * connectivity and tethering changes, and uninstall. While the screen is on, a self-reposting
 * runnable on the static handler collects every 8 seconds, and the screen receiver starts and
 * stops that loop. lastNetworkType and hotspotState remember the previous network and hotspot
 * state, so only changes trigger the extra recordings.
 */
package com.gn.codebase.datamonitor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.codebase.datamonitor.usage.DataUsageManager;
import com.gn.codebase.datamonitor.usage.DateUtils;
import com.gn.codebase.datamonitor.receiver.DataMonitorReceiver;
import com.gn.codebase.storage.ServiceLocator;
import com.gn.codebase.util.PowerUtils;

import java.lang.reflect.Method;

public class DataMonitorService extends Service {
    /**
     * Content URI strings are read once from the key-value store when the class loads; appBaseUri
     * names the table that is cleared after a reboot or a shutdown.
     */
    static final String appDataUri = ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP_DATA_USAGE");
    static final String appBaseUri = ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP_BASE_USAGE");

    /**
     * The type of the last connected network as reported by ConnectivityManager, or -1 after
     * connectivity was lost.
     */
    private int lastNetworkType;
    // 1 while the Wi-Fi hotspot is enabled, 0 otherwise
    private int hotspotState = 0;

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;

    private UsageCollectTask usageTask;

    /**
     * Static, so the handler and the runnable are shared across service instances; the handler
     * binds to the looper of the thread that loads this class.
     */
    private static Handler handler = new Handler();
    private static Runnable refreshRunnable;

    /**
     * Set once a shutdown broadcast arrives; from then on onStartCommand ignores every command,
     * whatever its action.
     */
    private boolean shuttingDown;
    private ConnectivityManager connectivityManager;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Collects at once; the runnable then reposts itself, restarting the 8-second
                // loop.
                refreshRunnable.run();

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Drops the pending refresh, which stops the loop while the screen is off.
                handler.removeCallbacksAndMessages(null);
            }
        }

    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        shuttingDown = false;
        // Clears refreshes that an earlier instance left queued on the shared static handler
        // before a new loop starts.
        handler.removeCallbacksAndMessages(null);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        if (isWifiApEnabled()) {
            hotspotState = 1;
        }
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                runCollection(2, hotspotState);
                handler.postDelayed(refreshRunnable, 8000L);
            }
        };
        // The loop starts here only with the screen on; otherwise the screen-on broadcast starts
        // it. On the first run ever the flag is cleared and operation 0 is recorded instead of the
        // routine 2.
        if (PowerUtils.isScreenOn(this)) {
            if (ServiceLocator.instance.getPreferences().getBoolean("KEY_FIRST_RUN", true)) {
                ServiceLocator.instance.getPreferences().putBoolean("KEY_FIRST_RUN", false);
                runCollection(0, hotspotState);
            } else {
                runCollection(2, hotspotState);
            }
            handler.postDelayed(refreshRunnable, 8000L);
        }
        // The alarm broadcasts the timer action to DataMonitorReceiver, which sends it back here
        // as a start command; that command records and sets the next alarm.
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, DataMonitorReceiver.class).setAction("com.gn.datamonitor.timer"),
                0);
        scheduleAlarm();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cancelAlarm();
        unregisterReceiver(screenReceiver);
        alarmManager.cancel(alarmIntent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (shuttingDown) {
            // Rejecting multiple shutdown signal.
            return START_STICKY;
        }

        // This check comes before action dispatch, so the first command ever received records
        // operation 0 and its own action is not handled.
        if (ServiceLocator.instance.getPreferences().getBoolean("KEY_FIRST_RUN", true)) {
            ServiceLocator.instance.getPreferences().putBoolean("KEY_FIRST_RUN", false);
            runCollection(0, hotspotState);
            return START_STICKY;
        }

        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                return START_STICKY;
            }
            // A connectivity change also re-checks the hotspot, because the hotspot state is read
            // through isWifiApEnabled rather than from the intent.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                handleConnectivityChange();
                handleTetherStateChange();
                return START_STICKY;
            }
            if (action.equals("android.net.conn.TETHER_STATE_CHANGED")) {
                handleTetherStateChange();
                return START_STICKY;
            }
            if (action.equals("com.gn.datamonitor.uninstall")) {
                deletePackageData(intent.getStringExtra("com.gn.datamonitor.extra.package"));
                return START_STICKY;
            }

            int command = -1;
            // Each alarm fires once, so the timer action must schedule the next one or the hourly
            // chain stops.
            if (action.equals("com.gn.datamonitor.timer")) { // wakeup
                command = 1;
                scheduleAlarm();

            } else if (action.equals("com.gn.datamonitor.collect")) {
                command = 2;
            } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                shuttingDown = true;
                command = 5;
            }

            if (command != -1) {
                runCollection(command, hotspotState);
            }
            return START_STICKY;
        }

        // A null intent, as on a sticky restart, does nothing beyond the work onCreate already
        // did.
        return START_STICKY;
    }

    private void runCollection(int operation, int hotspotStatus) {
        usageTask = new UsageCollectTask();
        usageTask.execute(operation, hotspotStatus);
    }

    /**
     * Removal runs on a plain background thread and, unlike a collection, sends no update
     * broadcast.
     */
    private void deletePackageData(final String uninstalledPackage) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                DataUsageManager.getInstance(getApplicationContext()).removePackageUsage(uninstalledPackage);
            }

        }).start();
    }

    /**
     * Records usage for the network being left when the active network changes type or disappears,
     * and only if qtaguid is enabled: the old type is passed as the operation with 3 as the second
     * value. For example, going from Wi-Fi to mobile runs execute(TYPE_WIFI, 3) and sets
     * lastNetworkType to TYPE_MOBILE. After -1 nothing is recorded. A network that is not yet
     * connecting, or of any other type, leaves lastNetworkType unchanged.
     */
    private void handleConnectivityChange() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            if (lastNetworkType != -1) {
                if (DataUsageManager.getInstance(getApplicationContext()).isQtaguidEnabled()) {
                    usageTask = new UsageCollectTask();
                    usageTask.execute(lastNetworkType, 3);
                }
            }
            lastNetworkType = -1;
            return;
        }
        int activeNetworkType = info.getType();
        if (activeNetworkType == ConnectivityManager.TYPE_WIFI) {
            if (info.isConnectedOrConnecting()) {
                if (lastNetworkType != -1 && lastNetworkType != ConnectivityManager.TYPE_WIFI) {
                    if (DataUsageManager.getInstance(getApplicationContext()).isQtaguidEnabled()) {
                        usageTask = new UsageCollectTask();
                        usageTask.execute(lastNetworkType, 3);
                    }
                }
                lastNetworkType = ConnectivityManager.TYPE_WIFI;
            }

        } else if (activeNetworkType == ConnectivityManager.TYPE_MOBILE) {
            if (info.isConnectedOrConnecting()) {
                if (lastNetworkType != -1 && lastNetworkType != ConnectivityManager.TYPE_MOBILE) {
                    if (DataUsageManager.getInstance(getApplicationContext()).isQtaguidEnabled()) {
                        usageTask = new UsageCollectTask();
                        usageTask.execute(lastNetworkType, 3);
                    }
                }
                lastNetworkType = ConnectivityManager.TYPE_MOBILE;
            }
        }
    }

    /**
     * Records only on a hotspot transition: turning on runs operation 4 with 2, turning off runs
     * it with 0, and hotspotState then holds 1 or 0 for later collections.
     */
    private void handleTetherStateChange() {
        if (isWifiApEnabled()) {
            if (hotspotState == 0) {
                runCollection(4, 2);
            }
            hotspotState = 1;
        } else {
            if (hotspotState == 1) {
                runCollection(4, 0);
            }
            hotspotState = 0;
        }
    }

    /**
     * From KitKat on, set() may be deferred, so setExact keeps the wake-up at the time
     * DateUtils.nextHourMillis() returns.
     */
    private void scheduleAlarm() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, DateUtils.nextHourMillis(), alarmIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, DateUtils.nextHourMillis(), alarmIntent);
        }
    }

    private void cancelAlarm() {
        alarmManager.cancel(alarmIntent);
    }

    /**
     * Reads the hotspot state through reflection on WifiManager; any failure, including the method
     * not existing, counts as off.
     */
    private boolean isWifiApEnabled() {
        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
        try {
            Method method = manager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(manager);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private class UsageCollectTask extends AsyncTask<Integer, Void, Void> {

        public UsageCollectTask() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            return collectUsage(params);
        }

        protected Void collectUsage(Integer... params) {
            int operation = params[0];
            int hotspotStatus = params[1];

            // elapsedRealtime counts from boot, so a value below the one saved last time means the
            // device rebooted in between, for example saved 5,000,000 ms and now 120,000 ms; the
            // base table is then cleared before recording.
            long phoneElapseTime = ServiceLocator.instance.getPreferences().getLong("KEY_PHONE_ELAPSE_TIME", 0L);
            ServiceLocator.instance.getPreferences().putLong("KEY_PHONE_ELAPSE_TIME", SystemClock.elapsedRealtime());

            if (SystemClock.elapsedRealtime() < phoneElapseTime) {
                getContentResolver().delete(Uri.parse(appBaseUri), null, null);
            }

            DataUsageManager.getInstance(getApplicationContext()).recordUsage(operation, hotspotStatus);
            if (operation == 5) {
                getContentResolver().delete(Uri.parse(appBaseUri), null, null);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after recording and tells local listeners with
            // com.gn.datamonitor.updated.
            notifyUsageUpdated(result);
        }

        protected void notifyUsageUpdated(Void result) {
            LocalBroadcastManager.getInstance(DataMonitorService.this).
                    sendBroadcast(new Intent("com.gn.datamonitor.updated"));
        }
    }
}
