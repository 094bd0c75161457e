// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.i;

import java.util.ArrayList;

/** Pooled pixel point. */
public class e {
    private static final ArrayList<e> POOL = new ArrayList<e>();

    public float x;
    public float y;

    /** Obtains a point from the pool, or a new one when the pool is empty. */
    public static e a(float x, float y) {
        e point;
        synchronized (POOL) {
            point = POOL.isEmpty() ? new e() : POOL.remove(POOL.size() - 1);
        }
        point.x = x;
        point.y = y;
        return point;
    }

    /** Returns a point to the pool. */
    public static void a(e point) {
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
