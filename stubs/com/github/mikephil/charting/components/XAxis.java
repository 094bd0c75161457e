// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    protected XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) { this.position = position; }

}
