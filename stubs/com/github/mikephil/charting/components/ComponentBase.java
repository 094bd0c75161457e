// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** Component base: enabled flag, text size and typeface. */
public class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;
    protected Typeface typeface;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /** Text size in dp, stored as given. */
    public void setTextSize(float textSizeDp) { this.textSize = textSizeDp; }

    public void setTypeface(Typeface typeface) { this.typeface = typeface; }

    public float getTextSize() { return textSize; }
    public Typeface getTypeface() { return typeface; }
}
