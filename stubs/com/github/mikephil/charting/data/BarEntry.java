// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.data;

/** Stacked bar entry: the y value is the sum of the stack values. */
public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals;
    }

    private static float sum(float[] values) {
        float total = 0f;
        if (values != null) {
            for (float v : values) {
                total += v;
            }
        }
        return total;
    }

    public float[] getYVals() { return yVals; }
}
