// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected IAxisValueFormatter valueFormatter;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected float axisMinimum;
    protected boolean customAxisMinimum;

    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }

    public void setDrawLabels(boolean enabled) { this.drawLabels = enabled; }

    public void setValueFormatter(IAxisValueFormatter formatter) { this.valueFormatter = formatter; }

    public void setLabelCount(int labelCount) { setLabelCount(labelCount, false); }

    /**
     * Stores any count as given, unlike MPAndroidChart, which clamps it to 2 through 25.
     */
    public void setLabelCount(int labelCount, boolean force) {
        this.labelCount = labelCount;
        this.forceLabels = force;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
        this.customAxisMinimum = true;
    }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public int getLabelCount() { return labelCount; }
}
