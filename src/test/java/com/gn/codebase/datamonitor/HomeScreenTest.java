package com.gn.codebase.datamonitor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.gn.codebase.TestSupport;
import com.gn.codebase.datamonitor.activity.MainActivity;
import com.gn.codebase.datamonitor.usage.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetUsageManager();
        context = RuntimeEnvironment.getApplication();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTodayAndMonthMobileUsage() {
        long today = DateUtils.createRange(0, 1).startMillis;
        TestSupport.insertUsage(context, "com.example.a", "A", today + 1000, new long[]{1000, 536, 0, 0}, new long[]{5000, 0, 0, 0});
        TestSupport.insertUsage(context, "com.example.b", "B", DateUtils.createRange(0, 3).startMillis, new long[]{0, 0, 1048576, 0}, new long[]{0, 0, 0, 0});

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("MOBILE", text(activity, AppResources.id.mobile_title));
        assertEquals("1.5", text(activity, AppResources.id.today_usage_value));
        assertEquals("KB", text(activity, AppResources.id.today_usage_unit));
        System.out.println(System.currentTimeMillis() + " " + new java.util.Date());
    }

    @Test
    public void second() {
        long today = DateUtils.createRange(0, 1).startMillis;
        TestSupport.insertUsage(context, "com.example.a", "A", today + 1000, new long[]{1000, 0, 0, 0}, new long[]{5000, 0, 0, 0});
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("1000", text(activity, AppResources.id.today_usage_value));
    }
}
