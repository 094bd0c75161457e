/*
 * Checks the history bar chart on DataUsageSummaryActivity. Each test seeds rows through
 * TestSupport, opens the screen and reads the first data set's stacked entries, with y[0] as
 * mobile and y[1] as Wi-Fi bytes. A day has 24 hourly bars, a week 7 and a month one per day. The
 * total texts follow the range, not the network checkboxes. Taps are sent as touch events at a
 * bar's slot to show and hide the value marker, while the toolbar menu and date arrows change
 * period and range.
 */
package com.gn.codebase.datamonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.gn.codebase.TestSupport;
import com.gn.codebase.datamonitor.activity.DataUsageSummaryActivity;
import com.gn.codebase.datamonitor.usage.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryChartTest {
    private static final long H = 3600000L;
    private Context context;
    private DataUsageSummaryActivity a;
    private BarChart chart;

    @Before
    public void setUp() {
        TestSupport.resetUsageManager();
        context = RuntimeEnvironment.getApplication();
    }

    private void row(long ts, long mobile, long wifi) {
        // Rows spread over seven package names by timestamp. Mobile goes in the first counter slot
        // and Wi-Fi in the third, so a bar's halves equal the arguments.
        TestSupport.insertUsage(context, "p" + ts % 7, "P", ts, new long[]{mobile, 0, 0, 0}, new long[]{0, 0, wifi, 0});
    }

    private void open() {
        a = Robolectric.setupActivity(DataUsageSummaryActivity.class);
        chart = a.findViewById(R.id.history_chart);
    }

    /** Bar count, then each non-zero bar as index=mobile/wifi. */
    private String bars() {
        StringBuilder b = new StringBuilder();
        BarDataSet set = (BarDataSet) chart.getData().getDataSetByIndex(0);
        for (BarEntry e : set.getValues()) {
            // Bars with both halves zero are left out, so "24" alone means an empty day.
            float[] y = e.getYVals();
            if (y[0] != 0 || y[1] != 0) b.append(' ').append((int) e.getX()).append('=').append((long) y[0]).append('/').append((long) y[1]);
        }
        return set.getEntryCount() + b.toString();
    }

    /** A tap, as a user's, on the given bar's slot of the laid out chart. */
    private void tap(int index) {
        // Idling first lets the chart lay out, so its bar bounds are real.
        shadowOf(Looper.getMainLooper()).idle();
        RectF bar = new RectF();
        chart.getBarBounds(((BarDataSet) chart.getData().getDataSetByIndex(0)).getEntryForIndex(index), bar);
        long t = SystemClock.uptimeMillis();
        // One pixel above the bar's bottom is a point inside the slot even for a zero-height bar
        // such as the empty bar 0.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.centerX(), bar.bottom - 1, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.centerX(), bar.bottom - 1, 0));
    }

    private String totals() {
        return ((TextView) a.findViewById(R.id.total_mobile)).getText() + " " + ((TextView) a.findViewById(R.id.total_wifi)).getText();
    }

    private boolean yAxisShown() {
        // Y-axis labels and grid lines must switch together; the method then reports either one.
        assertEquals(chart.getAxisLeft().isDrawLabelsEnabled(), chart.getAxisLeft().isDrawGridLinesEnabled());
        return chart.getAxisLeft().isDrawLabelsEnabled();
    }

    @Test
    public void dayChartStacksBucketsPerHourWithTotalsAndMarker() {
        long day = DateUtils.createRange(0, 1).startMillis;
        // Two rows at the same minute of hour 1 and one at half past add up to 2048 mobile and
        // 3072 Wi-Fi in bar 1.
        row(day + H + 60000, 1024, 0);
        row(day + H + 60000, 1024, 2048);
        row(day + H + 1800000, 0, 1024);
        // 3 << 30 is 3221225472 bytes, the bar 5 value, shown in the Wi-Fi total as 3 GB.
        row(day + 5 * H, 0, 3L << 30);
        // A row at the start of last month lies outside today and adds to neither bars nor totals.
        row(DateUtils.createRange(-1, 3).startMillis, 777, 777);
        open();
        assertEquals("24 1=2048/3072 5=0/3221225472", bars());
        assertEquals("2 KB 3 GB", totals());
        assertTrue(yAxisShown());

        tap(1);
        assertTrue(chart.isDrawMarkerViewsEnabled());
        // The marker shows the tapped bar's sum, 2048 + 3072 = 5120 bytes.
        assertEquals("5 KB", ((TextView) chart.getMarkerView().findViewById(R.id.marker_value)).getText().toString());
        tap(0);
        // Tapping an empty bar turns the marker off.
        assertFalse(chart.isDrawMarkerViewsEnabled());
    }

    @Test
    public void checkboxesClearSeriesButNotTotalsAndEmptyRangeHidesYAxis() {
        row(DateUtils.createRange(0, 1).startMillis + 2 * H, 1024, 2048);
        row(DateUtils.createRange(-1, 3).startMillis + 60000, 1, 1);
        open();
        View mobile = a.findViewById(R.id.mobile_check), wifi = a.findViewById(R.id.wifi_check);
        mobile.performClick();
        // Unchecking mobile zeroes the mobile halves but leaves both totals.
        assertEquals("24 2=0/2048", bars());
        assertEquals("1 KB 2 KB", totals());
        assertTrue(yAxisShown());
        wifi.performClick();
        assertEquals("24", bars());
        assertEquals("1 KB 2 KB", totals());
        // With both networks unchecked, no bar has a value and the y-axis is hidden.
        assertFalse(yAxisShown());
        mobile.performClick();
        wifi.performClick();
        assertEquals("24 2=1024/2048", bars());
        assertTrue(yAxisShown());

        View next = a.findViewById(R.id.date_next);
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Yesterday has no rows, so totals read 0 B and the y-axis hides as it does for an empty
        // series.
        a.findViewById(R.id.date_last).performClick();
        assertEquals("24", bars());
        assertEquals("0 B 0 B", totals());
        assertFalse(yAxisShown());
        assertEquals(View.VISIBLE, next.getVisibility());
        // Next returns to today with both networks checked.
        next.performClick();
        assertEquals("24 2=1024/2048", bars());
        assertTrue(yAxisShown());
    }

    @Test
    public void periodMenuGivesWeekAndMonthLengthBars() {
        long day = DateUtils.createRange(0, 1).startMillis;
        row(day + 2 * H, 1024, 2048);
        row(DateUtils.createRange(-2, 3).startMillis + 60000, 1, 1);
        open();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The hour period is not offered on this screen.
        assertFalse(menu.findItem(R.id.date_hour).isVisible());

        a.findViewById(R.id.date_last).performClick();
        // The week chart is expected to hold today's row at today's weekday bar, even though
        // date_last moved back a day first.
        a.onOptionsItemSelected(menu.findItem(R.id.date_week));
        // Days from the week's start to today. Rounding keeps a 23- or 25-hour day from cutting
        // the count short.
        long weekday = Math.round((day - DateUtils.createRange(0, 2).startMillis) / (24.0 * H));
        assertEquals("7 " + weekday + "=1024/2048", bars());

        // A row on the last day of the previous month, in its last bar.
        row(DateUtils.createRange(0, 3).startMillis - 12 * H, 512, 0);
        // The month chart has one bar per day of the current month, with today's row at index day
        // minus one. The 512 B row from just before the month stays out.
        a.onOptionsItemSelected(menu.findItem(R.id.date_month));
        Calendar c = Calendar.getInstance();
        assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH) + " " + (c.get(Calendar.DAY_OF_MONTH) - 1) + "=1024/2048", bars());
        a.findViewById(R.id.date_last).performClick();
        c.add(Calendar.MONTH, -1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In the previous month, its last bar holds the 512 B row. The row from two months back
        // stays out of both bars and totals.
        assertEquals(days + " " + (days - 1) + "=512/0", bars());
        assertEquals("512 B 0 B", totals());
    }
}
