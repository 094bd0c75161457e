// Stand-in for the Android support library class android.support.v4.content.LocalBroadcastManager
// (the support library is not served by any registry reachable here), written for this project with
// only the members the project calls.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {
    private static final Object LOCK = new Object();
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler handler;
    // Receivers in registration order, each with the filters it was registered with.
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();

    public static LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        synchronized (LOCK) {
            // One instance per process; a new application context (e.g. a new test) gets a new one.
            if (instance == null || instance.appContext != app) {
                instance = new LocalBroadcastManager(app);
            }
            return instance;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            List<IntentFilter> filters = receivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>();
                receivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver == null) return;
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    public boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        final List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                            intent.getCategories(), "LocalBroadcastManager") >= 0) {
                        matched.add(entry.getKey());
                        // A receiver gets one delivery even when several of its registrations
                        // match, unlike the library, which delivers once per matching
                        // registration.
                        break;
                    }
                }
            }
        }
        if (matched.isEmpty()) return false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : matched) {
                    receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}
