// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.c;

/** X axis. */
public class f extends com.github.mikephil.charting.c.a {
    /** XAxisPosition */
    public enum a { TOP, BOTTOM }

    protected a position = a.TOP;

    /** setPosition */
    public void a(a position) { this.position = position; }

}
