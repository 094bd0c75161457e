// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.c;

/** Y axis. */
public class g extends com.github.mikephil.charting.c.a {
    /** AxisDependency */
    public enum a { LEFT, RIGHT }

    /** YAxisLabelPosition */
    public enum b { OUTSIDE_CHART, INSIDE_CHART }

    protected b labelPosition = b.OUTSIDE_CHART;
    protected boolean drawZeroLine;
    protected float granularity = 1f;
    protected boolean granularityEnabled;
    protected boolean drawAxisLine = true;
    protected float xOffset;
    protected float yOffset;

    /** setPosition (label position) */
    public void a(b position) { this.labelPosition = position; }

    /** setDrawZeroLine */
    public void d(boolean enabled) { this.drawZeroLine = enabled; }

    /** setGranularity */
    public void e(float granularity) { this.granularity = granularity; }

    /** setGranularityEnabled */
    public void e(boolean enabled) { this.granularityEnabled = enabled; }

    /** setDrawAxisLine */
    public void b(boolean enabled) { this.drawAxisLine = enabled; }

    /** setXOffset */
    public void c(float xOffset) { this.xOffset = xOffset; }

    /** setYOffset */
    public void b(float yOffset) { this.yOffset = yOffset; }

}
