/*
 * Robolectric tests of the launcher screen. Each test calls TestSupport.resetUsageManager, writes
 * usage rows with TestSupport.insertUsage, and launches the activity the manifest marks as
 * launcher. It then checks the texts the screen shows, the activity or service intents it started,
 * its toasts and which provider rows remain. Row times come from DateUtils.createRange, so the
 * expected values follow the current date instead of fixed times. The third test writes false to
 * the monitoring preference before launching.
 */
package com.gn.codebase.datamonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.gn.codebase.TestSupport;
import com.gn.codebase.datamonitor.activity.AppDataUsageActivity;
import com.gn.codebase.datamonitor.activity.DataUsageSummaryActivity;
import com.gn.codebase.datamonitor.provider.DataUsageProvider;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.datamonitor.usage.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Four zero counters, passed where a package has no traffic of that network type.
     */
    private static final long[] NONE = {0, 0, 0, 0};
    private Application context;

    @Before
    public void setUp() {
        // Runs before the context is fetched, so no DataUsageManager state from an earlier test
        // reaches this one.
        TestSupport.resetUsageManager();
        context = RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, found and created through the manifest as Android starts it. */
    private Activity launch() throws Exception {
        // The intent is limited to this package, so resolveActivity finds the activity the
        // manifest declares as launcher and the test never names that class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // setup() takes the activity through create, start and resume. The launcher intent is
        // passed so that getIntent() returns it, as it would on a real launch.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, or with a NullPointerException
     * if the id is not in the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTodayAndMonthMobileUsageAndAsksForACollection() throws Exception {
        // Period 1 is a day and period 3 a month, so these are the starts of today and of the
        // current month.
        long today = DateUtils.createRange(0, 1).startMillis;
        long monthStart = DateUtils.createRange(0, 3).startMillis;
        // A's mobile bytes come to 1000+200+300+36 = 1536. Its 5007 Wi-Fi bytes must not be shown.
        TestSupport.insertUsage(context, "com.example.a", "A", today + 1000, new long[]{1000, 200, 300, 36}, new long[]{5000, 0, 0, 7});
        TestSupport.insertUsage(context, "com.example.b", "B", monthStart, new long[]{0, 0, 1048576, 0}, NONE);
        // Seven months back, so this row is outside the six-month range the screen keeps.
        long old = DateUtils.createRange(-7, 3).startMillis;
        TestSupport.insertUsage(context, "com.example.c", "C", old, new long[]{99, 0, 0, 0}, NONE);

        Activity activity = launch();

        assertTrue(context instanceof DataMonitorApplication);
        assertEquals("MOBILE", text(activity, R.id.mobile_title));
        // Wi-Fi bytes are left out; the month row counts today only when the month began today.
        assertEquals(monthStart < today ? "1.5" : "1",
                text(activity, R.id.today_usage_value));
        // On most days today holds only A's 1536 bytes, shown as 1.5 KB. On the first of the
        // month, B's 1048576 bytes fall on today too, giving 1050112 bytes, shown as 1 MB.
        assertEquals(monthStart < today ? "KB" : "MB", text(activity, R.id.today_usage_unit));
        // 1536 + 1048576 = 1050112 bytes, about 1.0015 MB, which rounds to "1". C's 99 bytes are
        // outside this month.
        assertEquals("1", text(activity, R.id.month_usage_value));
        assertEquals("MB", text(activity, R.id.month_usage_unit));
        // Rows older than six months are pruned when the screen opens.
        Cursor cursor = context.getContentResolver().query(DataUsageProvider.CONTENT_URI_APP_DATA_USAGE, null, "timestamp<?", new String[]{"" + DateUtils.createRange(-6, 3).startMillis}, null);
        // Only C's row could match the query, so a count of zero shows that launching deleted it.
        assertEquals(0, cursor.getCount());
        cursor.close();
        // Launching is enough: no click is needed before the collection service is started.
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(DataMonitorService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.gn.datamonitor.collect", service.getAction());
    }

    @Test
    public void buttonsOpenTheScreensOrSkipAMissingDataPlanScreen() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.app_usage).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only what
        // the following click started.
        assertEquals(AppDataUsageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.history_usage).performClick();
        assertEquals(DataUsageSummaryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // No system data-usage screen here: the click is skipped without a crash.
        shadowOf(context).checkActivities(true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. The null below shows that the screen caught it and started
        // nothing.
        activity.findViewById(R.id.data_plan).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withMonitoringOffTheButtonsSayItIsOffAndNothingIsCollected() throws Exception {
        // commit() writes at once, so the activity reads false when it is created below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_data_monitor_enabled), false).commit();
        // A row exists for the current minute, so the empty value below comes from the setting and
        // not from missing data.
        TestSupport.insertUsage(context, "com.example.a", "A", DateUtils.currentMinuteMillis(), new long[]{1, 0, 0, 0}, NONE);

        Activity activity = launch();
        assertEquals("", text(activity, R.id.today_usage_value));
        activity.findViewById(R.id.app_usage).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.monitoring_disabled), ShadowToast.getTextOfLatestToast());
        // Clears the recorded toast, so the check after the second click cannot pass on the first
        // click's toast.
        ShadowToast.reset();
        activity.findViewById(R.id.history_usage).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.monitoring_disabled), ShadowToast.getTextOfLatestToast());
        // With monitoring off, launching starts no collection service.
        assertNull(shadowOf(context).getNextStartedService());
    }
}
