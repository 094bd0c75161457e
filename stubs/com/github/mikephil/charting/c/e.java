// Stand-in for the MPAndroidChart class of the same (obfuscated) name; that library is not served
// by any registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

/** Marker view: inflates the given layout into itself. */
public abstract class e extends RelativeLayout {

    public e(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** refreshContent */
    public abstract void a(Entry e, com.github.mikephil.charting.e.c highlight);

    /** getXOffset */
    public abstract int a(float xpos);

    /** getYOffset */
    public abstract int b(float ypos);
}
