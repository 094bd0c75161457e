package com.gn.codebase.datamonitor.usage;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.gn.codebase.util.FileSizeFormatter;

/**
 * Chart values and the y axis are byte counts: they are shown as sizes, such as "1.5 KB".
 */
public class ByteValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast drops fractions. A float keeps about 7 digits, so large byte counts lose their
        // low digits.
        return FileSizeFormatter.formatSize((long) value);
    }
}
