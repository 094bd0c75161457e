/*
 * Shows a stacked bar chart of mobile and Wi-Fi bytes for one day (24 bars), one week (7 bars) or
 * one month (one bar per day), with arrows to step through time and checkboxes to hide either
 * network. The period and dateOffset fields hold the current view, and every control ends in
 * loadChart, which can reload usage into usageByIndex, rebuilds the bar entries and totals, and
 * updates the date controls. Update broadcasts reload the current view without animation, while
 * checkbox changes only redraw from the cached usageByIndex.
 */
package com.gn.codebase.datamonitor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.model.TrafficBase;
import com.gn.codebase.datamonitor.usage.AxisLabelFormatter;
import com.gn.codebase.datamonitor.usage.ByteValueFormatter;
import com.gn.codebase.datamonitor.usage.DataUsageManager;
import com.gn.codebase.datamonitor.usage.DateUtils;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.util.DrawableUtils;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataUsageSummaryActivity extends BaseDataMonitorActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnChartValueSelectedListener {


    private TextView dateRangeText;
    private ImageButton lastDateButton;
    private ImageButton nextDateButton;
    private BarChart barChart;

    private TextView totalMobile;
    private TextView totalWifi;

    private CheckBox mobileCheck;
    private CheckBox wifiCheck;

    /**
     * 0 is the current period and negative values are earlier ones; onClick clamps it so it never
     * goes above 0.
     */
    private int dateOffset;
    /**
     * 1 is day, 2 is week, 3 is month; any other value makes loadChart return before building
     * bars.
     */
    private int period;

    /**
     * Start time of the earliest stored record, compared by updateDateControls to decide whether
     * the back arrow is shown.
     */
    private long firstDataTime;

    /**
     * Usage summed per bar index from 0 to entries-1, kept between loads so checkbox toggles can
     * redraw without a new query.
     */
    private HashMap<Integer, TrafficBase> usageByIndex;

    /**
     * Scratch rectangle that onValueSelected fills with the selected bar's bounds.
     */
    protected RectF markerBounds = new RectF();

    @Override
    public void onNothingSelected() {

    }

    @SuppressLint("NewApi")
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) {
            return;
        }

        // The marker is shown only for a bar whose stacked total is non-zero; loadChart hides it
        // again on every reload.
        barChart.setDrawMarkerViews(e.getY() != 0f);

        barChart.getBarBounds((BarEntry)e, markerBounds);
        // getPosition returns a pooled MPPointF that is handed straight back to the pool; the
        // point itself is not used.
        MPPointF.recycleInstance(barChart.getPosition(e, YAxis.AxisDependency.LEFT));

    }

    @Override
    protected void onUsageUpdated() {
        // load is true so fresh data is queried, animate is false so a background update does not
        // replay the animation.
        loadChart(dateOffset, period, true, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // load is false: the cached usageByIndex is reused and only the checkbox filtering
        // changes.
        loadChart(dateOffset, period, false, false);
    }

    @Override
    public void onClick(View v) {
        // Example: at dateOffset 0, back gives -1; next at 0 would give 1, is clamped to 0, and
        // still reloads the same period.
        if(v.getId() == R.id.date_last) {
            dateOffset--;
        } else if(v.getId() == R.id.date_next) {
            dateOffset++;
            if(dateOffset > 0) {
                dateOffset = 0;
            }
        }
        loadChart(dateOffset, period, true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        barChart = (BarChart) findViewById(R.id.history_chart);

        barChart.setOnChartValueSelectedListener(this);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);

        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);

        barChart.setDescription("");

        YAxis right = barChart.getAxisRight();
        right.setEnabled(false);
        right.setDrawGridLines(false);

        barChart.getLegend().setEnabled(false);

        barChart.setMaxVisibleValueCount(24);

        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);

        barChart.setDrawGridBackground(false);

        barChart.setFitBars(true);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new AxisLabelFormatter(barChart));
        xAxis.setTextSize(14f);
        // Seven x-axis labels are requested whatever the bar count (24, 7 or the days of a month).
        xAxis.setLabelCount(7);

        ByteValueFormatter byteValueFormatter = new ByteValueFormatter();
        YAxis left = barChart.getAxisLeft();
        left.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        left.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        left.setDrawZeroLine(true);
        left.setLabelCount(4, false);
        left.setTextSize(14f);
        left.setValueFormatter(byteValueFormatter);
        left.setGranularity(10f);
        // Byte counts start at 0, and granularity 10 keeps axis labels at least 10 value units
        // apart.
        left.setAxisMinimum(0f);
        left.setDrawAxisLine(false);
        left.setXOffset(-8f);
        left.setYOffset(-1f);
        left.setGranularityEnabled(true);

        // One ByteValueFormatter formats both the left-axis labels and the marker text, so they
        // show the same units.
        UsageMarkerView usageMarkerView = new UsageMarkerView(this, byteValueFormatter);
        barChart.setMarkerView(usageMarkerView);

        barChart.setExtraOffsets(0f, 0f, 0f, 8f);

        totalMobile = (TextView) findViewById(R.id.total_mobile);
        totalWifi = (TextView) findViewById(R.id.total_wifi);

        dateRangeText = (TextView) findViewById(R.id.date_range_text);
        lastDateButton = (ImageButton) findViewById(R.id.date_last);
        nextDateButton = (ImageButton) findViewById(R.id.date_next);

        lastDateButton.setOnClickListener(this);
        nextDateButton.setOnClickListener(this);

        lastDateButton.setImageDrawable(DrawableUtils.tintDrawable(this, R.drawable.ic_arrow_left, R.color.theme_data_monitor_primary));
        nextDateButton.setImageDrawable(DrawableUtils.tintDrawable(this, R.drawable.ic_arrow_right, R.color.theme_data_monitor_primary));

        mobileCheck = (CheckBox) findViewById(R.id.mobile_check);
        mobileCheck.setOnCheckedChangeListener(this);

        wifiCheck = (CheckBox) findViewById(R.id.wifi_check);
        wifiCheck.setOnCheckedChangeListener(this);

        usageByIndex = new HashMap<>();
        // The screen opens on the day view at offset 0; firstDataTime must be read before
        // loadChart because updateDateControls compares against it.
        period = 1;

        firstDataTime = DataUsageManager.getInstance(getApplicationContext()).getFirstRecordTime();
        loadChart(dateOffset, period, true, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_date_filter, menu);

        MenuItem hour = menu.findItem(R.id.date_hour);
        MenuItem day = menu.findItem(R.id.date_day);

        // The hour option is hidden and day is checked to match period 1 set in onCreate.
        hour.setVisible(false);
        day.setChecked(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        item.setChecked(true);

        int nextPeriod = period;

        if (id == R.id.date_day) {
            nextPeriod = 1;
        } else if (id == R.id.date_week) {
            nextPeriod = 2;
        } else if (id == R.id.date_month) {
            nextPeriod = 3;
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Reselecting the current period returns false without reloading; a new period resets to
        // offset 0 and reloads with animation.
        if(period == nextPeriod) {
            return false;
        } else {
            period = nextPeriod;
            dateOffset = 0;
            loadChart(dateOffset, period, true, true);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The re-read value only reaches the arrows on the next loadChart, from a click, menu
        // change or update broadcast.
        firstDataTime = DataUsageManager.getInstance(getApplicationContext()).getFirstRecordTime();
        Intent startIntent = new Intent(this, DataMonitorService.class);
        startIntent.setAction("com.gn.datamonitor.collect");
        startService(startIntent);
    }

    /**
     * load chooses whether usageByIndex is rebuilt from a fresh query, and animate plays a 600 ms
     * vertical animation. The date controls are updated before the period check, so the label
     * changes even for an unknown period.
     */
    private void loadChart(int dateOffset, int period, boolean load, boolean animate) {

        barChart.setDrawMarkerViews(false);
        // Clears any selection so a marker from the previous data is not left on screen.
        barChart.highlightValue((Highlight) null);
        updateDateControls();

        int entries;
        if(period == 1) {
            entries = 24;
        } else if(period == 2) {
            entries = 7;
        } else if(period == 3) {
            // A month has a variable number of bars: the day count of the month shown.
            entries = DateUtils.daysInMonth(dateOffset);
        } else {
            return;
        }

        if(load) {
            usageByIndex.clear();
            HashMap<Long, TrafficBase> usage = DataUsageManager.getInstance(getApplicationContext()).queryUsageByTimestamp(dateOffset, period);
            if(usage != null && usage.size() != 0) {
                for(Map.Entry<Long, TrafficBase> entry : usage.entrySet()) {
                    long timestamp = entry.getKey();
                    TrafficBase usageEntry = entry.getValue();
                    // Several records can fall into one bar, so they are added up: records of 100
                    // and 50 mobile bytes that both map to index 3 leave 150 in that bar.
                    int index = DateUtils.getTimeIndex(timestamp, period);
                    TrafficBase indexEntry = usageByIndex.get(index);
                    if (indexEntry == null) {
                        indexEntry = new TrafficBase();
                    }
                    // totalMobile holds mobile bytes and totalWifi holds Wi-Fi bytes.
                    indexEntry.totalMobile += usageEntry.totalMobile;
                    indexEntry.totalWifi += usageEntry.totalWifi;
                    usageByIndex.put(index, indexEntry);
                }
            }
        }

        // Stays 1 until a drawn bar value above 0 is seen, so it reflects only what is visible
        // after checkbox filtering.
        int allZero = 1;
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        long totalMobileValue = 0;
        long totalWifiValue = 0;
        for (int i = 0; i < entries; i++) {
            TrafficBase usageEntry = usageByIndex.get(i);
            // An unchecked network puts 0 into the bar, but its bytes still go into the totals
            // below, so the totals text does not depend on the checkboxes.
            float vm = mobileCheck.isChecked() ? usageEntry != null ? usageEntry.totalMobile : 0 : 0;
            totalMobileValue += usageEntry != null ? usageEntry.totalMobile : 0;

            float vw = wifiCheck.isChecked() ? usageEntry != null ? usageEntry.totalWifi : 0 : 0;
            totalWifiValue += usageEntry != null ? usageEntry.totalWifi : 0;
            if(allZero == 1 && (vm > 0 || vw > 0)) {
                allZero = 0;
            }
            // Each entry holds two stacked values, mobile first and Wi-Fi second, in the order of
            // the colors and stack labels set below.
            values.add(new BarEntry(i, new float[]{vm, vw}));
        }

        totalMobile.setText(FileSizeFormatter.formatSize(totalMobileValue));
        totalWifi.setText(FileSizeFormatter.formatSize(totalWifiValue));

        // With nothing to draw, the left axis grid and labels are hidden and any existing data is
        // cleared, so the next step builds a fresh data set.
        if(allZero == 1) {

            barChart.getAxisLeft().setDrawGridLines(false);
            barChart.getAxisLeft().setDrawLabels(false);
            if(barChart.getData() != null) {
                barChart.clear();
            }
        } else {
            barChart.getAxisLeft().setDrawGridLines(true);
            barChart.getAxisLeft().setDrawLabels(true);
        }

        // Existing data is updated in place and both the data and the chart are told to recompute;
        // otherwise the single stacked data set is created.
        if(barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {

            ((BarDataSet)barChart.getData().getDataSetByIndex(0)).setValues(values);
            barChart.getData().notifyDataChanged();

            barChart.notifyDataSetChanged();
        } else {

            BarDataSet barDataSet = new BarDataSet(values, "");
            barDataSet.setColors(new int[] {
                    ContextCompat.getColor(this, R.color.usage_percent_primary),
                    ContextCompat.getColor(this, R.color.usage_percent_secondary)});
            barDataSet.setStackLabels(new String[] {
                    getString(R.string.mobile_only),
                    getString(R.string.wifi_only)});
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);
            BarData barData = new BarData(dataSets);
            barData.setValueTextSize(12f);
            barData.setValueTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            // Bars sit at x indices 1 apart, so a width of 0.9 leaves a small gap between them.
            barData.setBarWidth(0.9f);
            barData.setDrawValues(false);

            barChart.setData(barData);
        }
        if(animate) {
            barChart.animateY(600);
        }
        barChart.invalidate();
    }

    private void updateDateControls() {

        dateRangeText.setText(DateUtils.createRange(dateOffset, period).getLabel(this));
        // No later period exists at offset 0, so the forward arrow is hidden and disabled there.
        if(dateOffset == 0) {
            nextDateButton.setVisibility(View.INVISIBLE);
            nextDateButton.setEnabled(false);
        } else {
            nextDateButton.setVisibility(View.VISIBLE);
            nextDateButton.setEnabled(true);
        }

        // The back arrow is hidden when the previous range ends before the first record: on the
        // day view with a first record from today, yesterday's range ends earlier, so stepping
        // back is blocked.
        if(DateUtils.createRange(dateOffset - 1, period).endMillis < firstDataTime) {
            lastDateButton.setVisibility(View.INVISIBLE);
            lastDateButton.setEnabled(false);
        } else {
            lastDateButton.setVisibility(View.VISIBLE);
            lastDateButton.setEnabled(true);
        }
    }

    /**
     * Tooltip drawn over a selected bar that shows its stacked total through the shared byte
     * formatter.
     */
    private class UsageMarkerView extends MarkerView {

        private TextView valueText;
        private IAxisValueFormatter formatter;

        public UsageMarkerView(Context context, IAxisValueFormatter formatter) {
            super(context, R.layout.history_marker_view);
            this.formatter = formatter;
            valueText = (TextView) findViewById(R.id.marker_value);
        }

        @Override
        public int getXOffset(float xpos) {
            // Centres the marker horizontally on the point, and getYOffset places it fully above
            // the point.
            return -(getWidth() / 2);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The axis argument is passed as null; the formatter works from the value alone.
            valueText.setText(formatter.getFormattedValue(e.getY(), null));
        }

        @Override
        public int getYOffset(float ypos) {
            return -getHeight();
        }
    }
}
