// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.c;

import android.graphics.Typeface;

/** Component base: enabled flag, text size and typeface. */
public class b {
    protected boolean enabled = true;
    protected float textSize = 10f;
    protected Typeface typeface;

    /** setEnabled */
    public void f(boolean enabled) { this.enabled = enabled; }

    /** setTextSize (dp, stored as given) */
    public void d(float textSizeDp) { this.textSize = textSizeDp; }

    /** setTypeface */
    public void a(Typeface typeface) { this.typeface = typeface; }

    public float getTextSize() { return textSize; }
    public Typeface getTypeface() { return typeface; }
}
