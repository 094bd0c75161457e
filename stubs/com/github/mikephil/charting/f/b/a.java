// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.f.b;

import com.github.mikephil.charting.data.BarEntry;

/** Bar data set interface. */
public interface a {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The stack colours, bottom first. */
    int[] getColors();
}
