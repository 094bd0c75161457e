package com.gn.codebase.datamonitor;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gn.codebase.datamonitor.activity.MainActivity;
import com.gn.codebase.datamonitor.provider.DataUsageProvider;
import com.gn.codebase.datamonitor.usage.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeShowsTodayAndMonthMobileUsage() {
        Context context = RuntimeEnvironment.getApplication();
        long today = DateUtils.createRange(0, 1).startMillis;
        ContentValues row = new ContentValues();
        row.put("package_name", "com.example.a");
        row.put("timestamp", today + 1000);
        row.put("total_mobile", 1536);
        row.put("total_wifi", 5000);
        context.getContentResolver().insert(DataUsageProvider.CONTENT_URI_APP_DATA_USAGE, row);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("1.5", ((TextView) activity.findViewById(AppResources.id.today_usage_value)).getText().toString());
        assertEquals("KB", ((TextView) activity.findViewById(AppResources.id.today_usage_unit)).getText().toString());
    }
}
