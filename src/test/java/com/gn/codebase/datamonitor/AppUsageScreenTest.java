/*
 * Drives the per-app usage screen under Robolectric. Each test seeds usage rows through
 * TestSupport, launches AppDataUsageActivity and reads the list back as "name: size - share"
 * strings. The list fills asynchronously, so every check goes through assertRows, which sleeps and
 * idles the main looper until the rows match or time runs out. The tests cover ranking and network
 * filtering, range navigation with the period menu, and the detail dialog opened by tapping a row.
 * That dialog's foreground/background split depends on the counter file that setUp points at and
 * tearDown removes.
 */
package com.gn.codebase.datamonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.gn.codebase.TestSupport;
import com.gn.codebase.datamonitor.activity.AppDataUsageActivity;
import com.gn.codebase.datamonitor.usage.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUsageScreenTest {
    /**
     * A network with no traffic in any of its four counter slots.
     */
    private static final long[] Z = {0, 0, 0, 0};
    private Context context;
    /**
     * Counter file under the FAKE_NET directory. Only the detail test writes it, and deleting it
     * in tearDown keeps one test's file from changing the next test's foreground/background split.
     */
    private File stats;

    @Before
    public void setUp() {
        // Gives each test a fresh usage manager, as a new process would have, before any rows are
        // read.
        TestSupport.resetUsageManager();
        context = RuntimeEnvironment.getApplication();
        stats = new File(System.getenv("FAKE_NET"), "xt_qtaguid/stats");
    }

    @After
    public void tearDown() {
        stats.delete();
    }

    private static long[] n(long... v) {
        return v;
    }

    /**
     * The display name is the upper-cased package, which is what the list rows show. The four
     * counters of a network are summed into the app's traffic on it.
     */
    private void row(String pkg, long ts, long[] mobile, long[] wifi) {
        TestSupport.insertUsage(context, pkg, pkg.toUpperCase(), ts, mobile, wifi);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits (bounded) for the filter thread and the main looper, then compares "name: size - share" rows. */
    private static ViewGroup assertRows(AppDataUsageActivity a, String... expected) throws InterruptedException {
        ViewGroup list = a.findViewById(android.R.id.list);
        List<String> want = Arrays.asList(expected), got = null;
        // Polls up to 250 times at 20 ms, about five seconds, and stops early once the rows match.
        // The final assertEquals then reports the last rows seen.
        for (int i = 0; i < 250 && !want.equals(got); i++) {
            Thread.sleep(20);
            // Runs what the filter thread posted to the main looper before the children are read.
            shadowOf(Looper.getMainLooper()).idle();
            got = new ArrayList<>();
            for (int r = 0; r < list.getChildCount(); r++) {
                View v = list.getChildAt(r);
                got.add(text(v, R.id.list_item_primary_app_name) + ": " + text(v, R.id.list_item_secondary_data));
            }
        }
        assertEquals(want, got);
        return list;
    }

    @Test
    public void listSumsPerPackageRanksAndRefiltersByNetwork() throws Exception {
        // One minute past the start of createRange(0, 1), the range the screen opens on, so every
        // row falls inside it.
        long t = DateUtils.createRange(0, 1).startMillis + 60000;
        row("a", t, n(1000, 0, 0, 0), Z);
        row("a", t + 1, n(0, 536, 0, 0), n(0, 0, 0, 512));
        row("b", t, n(0, 0, 3072, 0), Z);
        row("c", t, Z, n(4096, 0, 0, 0));
        row("d", t, n(0, 0, 0, 5), Z);
        AppDataUsageActivity a = Robolectric.setupActivity(AppDataUsageActivity.class);
        // A sums to 1536 mobile plus 512 Wi-Fi, 2048 B, of a 9221 B grand total. C's 4096 B is
        // 44.4%, shown as 44%, and D's 5 B prints as <1%. Rows are ordered by total, largest
        // first.
        ViewGroup list = assertRows(a, "C: 4 KB - 44%", "B: 3 KB - 33%", "A: 2 KB - 22%", "D: 5 B - <1%");
        ProgressBar bar = list.getChildAt(2).findViewById(R.id.list_item_usage_percent);
        // Bar values are per mille of the grand total: A's mobile 1536 of 9221 gives 166, and its
        // full 2048 gives 222.
        assertEquals(166, bar.getProgress());
        assertEquals(222, bar.getSecondaryProgress());

        // Unchecking Wi-Fi leaves mobile only: 3072 + 1536 + 5 = 4613 B. B's 66.6% shows as 66%,
        // so shares are truncated, and C, with no mobile bytes, drops out.
        a.findViewById(R.id.wifi_check).performClick();
        assertRows(a, "B: 3 KB - 66%", "A: 1.5 KB - 33%", "D: 5 B - <1%");
        a.findViewById(R.id.wifi_check).performClick();
        // Wi-Fi only: C's 4096 and A's 512 of 4608 give 88.9% and 11.1%, truncated to 88 and 11.
        a.findViewById(R.id.mobile_check).performClick();
        assertRows(a, "C: 4 KB - 88%", "A: 512 B - 11%");

        row("e", t, Z, n(0, 0, 10000, 0));
        // The update broadcast reloads the open screen with the filter kept. E's 10000 B is 9.77
        // KB and 68% of 14608 B.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.gn.datamonitor.updated"));
        assertRows(a, "E: 9.77 KB - 68%", "C: 4 KB - 28%", "A: 512 B - 3%");
    }

    @Test
    public void navigationBoundsNoDataAndPeriodMenu() throws Exception {
        // One row in the current hour and one a minute into yesterday, which is the oldest data.
        row("t", System.currentTimeMillis(), n(2048, 0, 0, 0), Z);
        row("y", DateUtils.createRange(-1, 1).startMillis + 60000, n(1024, 0, 0, 0), Z);
        AppDataUsageActivity a = Robolectric.setupActivity(AppDataUsageActivity.class);
        View prev = a.findViewById(R.id.date_last), next = a.findViewById(R.id.date_next);
        View noData = a.findViewById(R.id.no_data);
        ViewGroup frame = (ViewGroup) noData.getParent();
        assertRows(a, "T: 2 KB - 100%");
        // Next is hidden on the current range. On yesterday, which holds the oldest row, prev
        // hides instead.
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());

        prev.performClick();
        assertRows(a, "Y: 1 KB - 100%");
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(DateUtils.createRange(-1, 1).getLabel(a), text(a.getWindow().getDecorView(), R.id.date_range_text));

        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // Switching to the hour period shows the current hour, so only T is listed and next hides
        // again.
        a.onOptionsItemSelected(menu.findItem(R.id.date_hour));
        assertRows(a, "T: 2 KB - 100%");
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(DateUtils.createRange(0, 0).getLabel(a), text(a.getWindow().getDecorView(), R.id.date_range_text));

        prev.performClick();
        // The previous hour has no rows: the list is empty and the no-data view becomes the
        // frame's top child.
        assertRows(a);
        assertSame(noData, frame.getChildAt(frame.getChildCount() - 1));
        // Selecting the period already shown returns false and keeps the range, so next stays
        // visible.
        assertFalse(a.onOptionsItemSelected(menu.findItem(R.id.date_hour)));
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertRows(a, "T: 2 KB - 100%");
        // With rows back, the list is again the frame's top child.
        assertSame(a.findViewById(android.R.id.list), frame.getChildAt(frame.getChildCount() - 1));
    }

    /**
     * Flattens one detail section into its six texts and two bar values, joined with '|'.
     */
    private static String section(View s) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.data_detail_title, R.id.data_detail_total, R.id.data_download,
                R.id.data_upload, R.id.data_fg, R.id.data_bg}) {
            b.append(text(s, id)).append('|');
        }
        ProgressBar du = s.findViewById(R.id.data_download_upload_percent), fb = s.findViewById(R.id.data_fg_bg_percent);
        return b.append(du.getProgress()).append('|').append(fb.getProgress()).toString();
    }

    private LinearLayout openDetail() throws Exception {
        AppDataUsageActivity a = Robolectric.setupActivity(AppDataUsageActivity.class);
        // Waits for A's single row, whose 4096 mobile and 1000 Wi-Fi bytes make 4.98 KB, then taps
        // it.
        assertRows(a, "A: 4.98 KB - 100%").getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's root holds a toolbar titled with the app name, followed by the content
        // layout.
        LinearLayout root = (LinearLayout) a.getFragmentManager().findFragmentByTag("app_data_detail_dialog").getView();
        assertEquals("A", ((Toolbar) root.getChildAt(0)).getTitle().toString());
        return (LinearLayout) root.getChildAt(1);
    }

    @Test
    public void rowTapOpensDetailWithForegroundAndBackgroundInPlace() throws Exception {
        // Slots run rx fg, tx fg, rx bg, tx bg. Mobile 512/512/2048/1024 gives download 2560,
        // upload 1536, foreground 1024 and background 3072.
        row("a", DateUtils.createRange(0, 1).startMillis + 60000, n(512, 512, 2048, 1024), n(100, 200, 300, 400));
        stats.getParentFile().mkdirs();
        // A header plus one zero-traffic line is enough for the foreground and background figures
        // to be shown.
        try (FileWriter w = new FileWriter(stats)) {
            w.write("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n2 wlan0 0x0 0 0 0 0 0 0\n");
        }
        LinearLayout content = openDetail();
        assertEquals(3, content.getChildCount());
        // The download bar is 2560 of 4096, 625 per mille, and the foreground bar is 1024 of 4096,
        // 250. The middle child is not checked.
        assertEquals("Mobile|4 KB|2.5 KB|1.5 KB|1 KB|3 KB|625|250", section(content.getChildAt(0)));
        // Wi-Fi: 400 of 1000 downloaded gives 400, and 300 in the foreground gives 300.
        assertEquals("Wi-Fi|1000 B|400 B|600 B|300 B|700 B|400|300", section(content.getChildAt(2)));

        stats.delete();
        // Without the file and with a fresh usage manager, the split shows N/A and its bar is 0.
        // Totals and download/upload are unchanged.
        TestSupport.resetUsageManager();
        content = openDetail();
        assertEquals("Mobile|4 KB|2.5 KB|1.5 KB|N/A|N/A|625|0", section(content.getChildAt(0)));
        assertEquals("Wi-Fi|1000 B|400 B|600 B|N/A|N/A|400|0", section(content.getChildAt(2)));
    }
}
