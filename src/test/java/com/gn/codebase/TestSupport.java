package com.gn.codebase;

import android.content.ContentValues;
import android.content.Context;

import com.gn.codebase.datamonitor.provider.DataUsageProvider;
import com.gn.codebase.datamonitor.usage.DataUsageManager;

import java.lang.reflect.Field;

/**
 * Shared test setup: Robolectric keeps static fields between tests, so the usage manager, which
 * keeps the context it was first given, is dropped before each test.
 */
public final class TestSupport {

    public static void resetUsageManager() {
        try {
            // The field is found by name. If it is renamed in DataUsageManager, every test that
            // calls this fails with the AssertionError below.
            Field instance = DataUsageManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes one usage row through the app's provider, as DataUsageManager does: the counters are
     * mobile {rx fg, tx fg, rx bg, tx bg} and Wi-Fi {rx fg, tx fg, rx bg, tx bg}.
     */
    public static void insertUsage(Context context, String packageName, String name, long timestamp,
                                   long[] mobile, long[] wifi) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("name", name);
        // Test rows all use the same uid and a zero time zone offset.
        values.put("uid", 10000);
        values.put("timestamp", timestamp);
        values.put("timezone_offset", 0);
        values.put("mobile_rx_fg", mobile[0]);
        values.put("mobile_tx_fg", mobile[1]);
        values.put("mobile_rx_bg", mobile[2]);
        values.put("mobile_tx_bg", mobile[3]);
        // The total is kept equal to the counter sum, e.g. {100, 0, 0, 0} gives 100.
        values.put("total_mobile", mobile[0] + mobile[1] + mobile[2] + mobile[3]);
        values.put("wifi_rx_fg", wifi[0]);
        values.put("wifi_tx_fg", wifi[1]);
        values.put("wifi_rx_bg", wifi[2]);
        values.put("wifi_tx_bg", wifi[3]);
        values.put("total_wifi", wifi[0] + wifi[1] + wifi[2] + wifi[3]);
        context.getContentResolver().insert(DataUsageProvider.CONTENT_URI_APP_DATA_USAGE, values);
    }

    private TestSupport() {
    }
}
