// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private final String label;
    private int[] colors;
    private String[] stackLabels;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    /** Replaces the entries. */
    public void setValues(List<BarEntry> values) { this.values = values; }

    public void setColors(int[] colors) { this.colors = colors; }

    public void setStackLabels(String[] stackLabels) { this.stackLabels = stackLabels; }

    @Override
    public int getEntryCount() { return values == null ? 0 : values.size(); }

    @Override
    public BarEntry getEntryForIndex(int index) { return values.get(index); }

    /**
     * Returns the array as set; MPAndroidChart returns a List of Integer.
     */
    @Override
    public int[] getColors() { return colors; }

    public List<BarEntry> getValues() { return values; }
    public String getLabel() { return label; }
}
