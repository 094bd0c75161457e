// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.utils;

import java.util.ArrayList;

/** Pooled pixel point. */
public class MPPointF {
    private static final ArrayList<MPPointF> POOL = new ArrayList<MPPointF>();

    public float x;
    public float y;

    /** Obtains a point from the pool, or a new one when the pool is empty. */
    public static MPPointF getInstance(float x, float y) {
        MPPointF point;
        synchronized (POOL) {
            point = POOL.isEmpty() ? new MPPointF() : POOL.remove(POOL.size() - 1);
        }
        point.x = x;
        point.y = y;
        return point;
    }

    /** Returns a point to the pool. */
    public static void recycleInstance(MPPointF point) {
        if (point == null) {
            return;
        }
        synchronized (POOL) {
            if (POOL.size() < 16 && !POOL.contains(point)) {
                POOL.add(point);
            }
        }
    }
}
