// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.d;

/** Axis value formatter. */
public interface a {
    String a(float value, com.github.mikephil.charting.c.a axis);
}
