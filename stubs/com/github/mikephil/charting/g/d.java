// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.g;

import com.github.mikephil.charting.data.Entry;

/** OnChartValueSelectedListener. */
public interface d {
    /** onValueSelected */
    void a(Entry e, com.github.mikephil.charting.e.c h);

    /** onNothingSelected */
    void a();
}
