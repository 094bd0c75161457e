package com.gn.codebase.datamonitor.usage;

import com.gn.codebase.util.FileSizeFormatter;

/**
 * Chart values and the y axis are byte counts: they are shown as sizes, such as "1.5 KB".
 */
public class ByteValueFormatter implements com.github.mikephil.charting.d.a {

    @Override
    public String a(float value, com.github.mikephil.charting.c.a axis) {
        return FileSizeFormatter.formatSize((long) value);
    }
}
