// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    private float valueTextSize = 10f;
    private Typeface valueTypeface;
    private float barWidth = 0.85f;
    private boolean drawValues = true;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() { return dataSets == null ? 0 : dataSets.size(); }

    public IBarDataSet getDataSetByIndex(int index) { return dataSets.get(index); }

    /** Nothing is cached, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }

    public void setValueTextSize(float textSize) { this.valueTextSize = textSize; }

    public void setValueTypeface(Typeface typeface) { this.valueTypeface = typeface; }

    /** The fraction of one x slot that a bar takes. */
    public void setBarWidth(float barWidth) { this.barWidth = barWidth; }

    public void setDrawValues(boolean drawValues) { this.drawValues = drawValues; }

    public float getBarWidth() { return barWidth; }
}
