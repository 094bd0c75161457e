// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.c;

/** Axis base. */
public class a extends b {
    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected com.github.mikephil.charting.d.a valueFormatter;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected float axisMinimum;
    protected boolean customAxisMinimum;

    /** setDrawGridLines */
    public void a(boolean enabled) { this.drawGridLines = enabled; }

    /** setDrawLabels */
    public void c(boolean enabled) { this.drawLabels = enabled; }

    /** setValueFormatter */
    public void a(com.github.mikephil.charting.d.a formatter) { this.valueFormatter = formatter; }

    /** setLabelCount */
    public void a(int labelCount) { a(labelCount, false); }

    /** setLabelCount(count, force) */
    public void a(int labelCount, boolean force) {
        this.labelCount = labelCount;
        this.forceLabels = force;
    }

    /** setAxisMinimum */
    public void a(float axisMinimum) {
        this.axisMinimum = axisMinimum;
        this.customAxisMinimum = true;
    }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public com.github.mikephil.charting.d.a getValueFormatter() { return valueFormatter; }
    public int getLabelCount() { return labelCount; }
}
