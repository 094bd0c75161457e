// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet implements com.github.mikephil.charting.f.b.a {
    private List<BarEntry> values;
    private final String label;
    private int[] colors;
    private String[] stackLabels;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    /** setValues: replaces the entries. */
    public void a(List<BarEntry> values) { this.values = values; }

    /** setColors */
    public void a(int[] colors) { this.colors = colors; }

    /** setStackLabels */
    public void a(String[] stackLabels) { this.stackLabels = stackLabels; }

    @Override
    public int getEntryCount() { return values == null ? 0 : values.size(); }

    @Override
    public BarEntry getEntryForIndex(int index) { return values.get(index); }

    @Override
    public int[] getColors() { return colors; }

    public List<BarEntry> getValues() { return values; }
    public String getLabel() { return label; }
}
