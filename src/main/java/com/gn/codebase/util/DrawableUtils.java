/*
 * Loads a drawable resource and tints it with a color resource.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

public class DrawableUtils {
    public static Drawable tintDrawable(Context context, @DrawableRes int drawableId, @ColorRes int colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // SRC_IN keeps the drawable's shape and transparency but gives every visible pixel the
        // requested color.
        drawable.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
