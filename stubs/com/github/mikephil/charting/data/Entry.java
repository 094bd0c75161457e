// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    protected float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getY() { return y; }

    public float getX() { return x; }
}
