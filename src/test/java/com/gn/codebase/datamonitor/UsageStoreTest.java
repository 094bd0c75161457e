/*
 * Robolectric tests of DataUsageManager's range queries over rows written with
 * TestSupport.insertUsage. One test checks which rows fall inside a day range and how their
 * counters are summed, per package and per timestamp. The other checks how getFirstRecordTime is
 * cached and held to the six-month kept range. The first counter array is mobile traffic, in the
 * order rx and tx in the foreground, then rx and tx in the background; the second array is Wi-Fi.
 */
package com.gn.codebase.datamonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.gn.codebase.TestSupport;
import com.gn.codebase.datamonitor.model.TrafficBase;
import com.gn.codebase.datamonitor.model.TrafficSnapshot;
import com.gn.codebase.datamonitor.usage.DataUsageManager;
import com.gn.codebase.datamonitor.usage.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsageStoreTest {
    private static final long[] NONE = {0, 0, 0, 0};
    private Application context;
    private DataUsageManager manager;

    @Before
    public void setUp() {
        TestSupport.resetUsageManager();
        context = RuntimeEnvironment.getApplication();
        // Taken after the reset, so this is a fresh instance for this test.
        manager = DataUsageManager.getInstance(context);
    }

    @Test
    public void queriesSumTheRowsOfTheirRangeOnly() {
        // Yesterday, from its midnight up to today's midnight.
        DateUtils.DateRange day = DateUtils.createRange(-1, 1);
        // With no rows in range, both queries return null rather than an empty result.
        assertNull(manager.queryUsageList(-1, 1));
        assertNull(manager.queryUsageByTimestamp(-1, 1));

        TestSupport.insertUsage(context, "com.example.a", "A", day.startMillis, new long[]{1, 2, 3, 4}, new long[]{10, 20, 30, 40});
        TestSupport.insertUsage(context, "com.example.a", "A", day.endMillis - 60000, new long[]{100, 0, 0, 0}, NONE);
        TestSupport.insertUsage(context, "com.example.b", "B", day.startMillis, NONE, new long[]{0, 0, 0, 5});
        // Just outside the range on either side.
        TestSupport.insertUsage(context, "com.example.a", "A", day.startMillis - 1, new long[]{1000, 0, 0, 0}, NONE);
        // The range includes its start and excludes its end, so rows at start-1 and at end must
        // not be counted.
        TestSupport.insertUsage(context, "com.example.a", "A", day.endMillis, new long[]{1000, 0, 0, 0}, NONE);

        List<TrafficSnapshot> list = manager.queryUsageList(-1, 1);
        // One snapshot per package: A's two in-range rows merge into one.
        assertEquals(2, list.size());
        // The list order is not fixed, so A is picked by package name.
        TrafficSnapshot a = list.get(0).packageName.equals("com.example.a") ? list.get(0) : list.get(1);
        assertEquals("A", a.appName);
        // 1 from the first row plus 100 from the second.
        assertEquals(101, a.mobileRxFg);
        assertEquals(2 + 3 + 4, a.mobileTxFg + a.mobileRxBg + a.mobileTxBg);
        // 10+20+30+40 from A's first row; the second row has no Wi-Fi traffic.
        assertEquals(100, a.wifiRxFg + a.wifiTxFg + a.wifiRxBg + a.wifiTxBg);

        // Keyed by row timestamp, adding up every package's rows at that time.
        HashMap<Long, TrafficBase> buckets = manager.queryUsageByTimestamp(-1, 1);
        assertEquals(2, buckets.size());
        // A's mobile 1+2+3+4 = 10; B has no mobile traffic.
        assertEquals(10, buckets.get(day.startMillis).totalMobile);
        // A's Wi-Fi 100 plus B's 5.
        assertEquals(105, buckets.get(day.startMillis).totalWifi);
        assertEquals(100, buckets.get(day.endMillis - 60000).totalMobile);
    }

    @Test
    public void firstRecordTimeIsTheOldestRowCachedAndNeverBeforeTheKeptRange() {
        // The start of the month six months back, the oldest time the app keeps.
        long keptStart = DateUtils.createRange(-6, 3).startMillis;
        long yesterday = DateUtils.createRange(-1, 1).startMillis;
        TestSupport.insertUsage(context, "com.example.a", "A", yesterday, new long[]{1, 0, 0, 0}, NONE);
        // Yesterday's row is the only row, so it is the oldest.
        assertEquals(yesterday, manager.getFirstRecordTime());
        // Cached: an older row written later does not move it.
        TestSupport.insertUsage(context, "com.example.a", "A", yesterday - 86400000L, new long[]{1, 0, 0, 0}, NONE);
        assertEquals(yesterday, manager.getFirstRecordTime());

        TestSupport.resetUsageManager();
        // The default shared preferences file is named after the package with "_preferences". It
        // is cleared along with the manager, so no stored value carries over into the second half.
        context.getSharedPreferences(context.getPackageName() + "_preferences", 0).edit().clear().commit();
        TestSupport.insertUsage(context, "com.example.a", "A", keptStart - 86400000L, new long[]{1, 0, 0, 0}, NONE);
        // The only row is a day before keptStart, yet the result is keptStart itself.
        assertEquals(keptStart, DataUsageManager.getInstance(context).getFirstRecordTime());
    }
}
