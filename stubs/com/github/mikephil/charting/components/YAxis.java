// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    protected YAxisLabelPosition labelPosition = YAxisLabelPosition.OUTSIDE_CHART;
    protected boolean drawZeroLine;
    protected float granularity = 1f;
    protected boolean granularityEnabled;
    protected boolean drawAxisLine = true;
    protected float xOffset;
    protected float yOffset;

    /** The position of the labels. */
    public void setPosition(YAxisLabelPosition position) { this.labelPosition = position; }

    public void setDrawZeroLine(boolean enabled) { this.drawZeroLine = enabled; }

    /**
     * Leaves granularityEnabled unchanged, unlike MPAndroidChart, which also enables granularity
     * here.
     */
    public void setGranularity(float granularity) { this.granularity = granularity; }

    public void setGranularityEnabled(boolean enabled) { this.granularityEnabled = enabled; }

    public void setDrawAxisLine(boolean enabled) { this.drawAxisLine = enabled; }

    public void setXOffset(float xOffset) { this.xOffset = xOffset; }

    public void setYOffset(float yOffset) { this.yOffset = yOffset; }

}
