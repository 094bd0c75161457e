// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

public class BarData {
    private final List<com.github.mikephil.charting.f.b.a> dataSets;
    private float valueTextSize = 10f;
    private Typeface valueTypeface;
    private float barWidth = 0.85f;
    private boolean drawValues = true;

    public BarData(List<com.github.mikephil.charting.f.b.a> dataSets) {
        this.dataSets = dataSets;
    }

    /** getDataSetCount */
    public int e() { return dataSets == null ? 0 : dataSets.size(); }

    /** getDataSetByIndex */
    public com.github.mikephil.charting.f.b.a a(int index) { return dataSets.get(index); }

    /** notifyDataChanged: nothing is cached, so there is nothing to recompute. */
    public void c() {
    }

    /** setValueTextSize */
    public void b(float textSize) { this.valueTextSize = textSize; }

    /** setValueTypeface */
    public void a(Typeface typeface) { this.valueTypeface = typeface; }

    /** setBarWidth (fraction of one x slot) */
    public void a(float barWidth) { this.barWidth = barWidth; }

    /** setDrawValues */
    public void a(boolean drawValues) { this.drawValues = drawValues; }

    public float getBarWidth() { return barWidth; }
}
