package com.gn.codebase.datamonitor.usage;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * X axis labels of the history chart, by its bar count: the hour for a day of 24 bars, the
 * weekday for a week of 7 bars, the day of the month otherwise.
 */
public class AxisLabelFormatter implements IAxisValueFormatter {
    private final BarChart chart;

    public AxisLabelFormatter(BarChart chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = (int) value;
        // Only the first data set's entry count is read. With no data the count is 0, which gives
        // day-of-month labels.
        int bars = chart.getData() == null ? 0 : chart.getData().getDataSetByIndex(0).getEntryCount();
        if (bars == 24) {
            return String.valueOf(index);
        }
        if (bars == 7) {
            int firstDay = Calendar.getInstance().getFirstDayOfWeek();
            // getShortWeekdays is indexed 1 (Sunday) to 7. With Monday first (2), index 6 gives (1
            // + 6) % 7 + 1 = 1, Sunday.
            return new DateFormatSymbols().getShortWeekdays()[(firstDay - 1 + index) % 7 + 1];
        }
        // Day bars start at index 0 but are labelled from 1.
        return String.valueOf(index + 1);
    }
}
