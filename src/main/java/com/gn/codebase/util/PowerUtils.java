/*
 * Reports whether the device is in an interactive, screen-on state.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.gn.codebase.R;

public class PowerUtils {
    private static final int[] actionBarSizeAttrs = {R.attr.actionBarSize};

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isScreenOn is used on releases before Lollipop, and isInteractive from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isScreenOn = powerManager.isScreenOn();
        } else {
            isScreenOn = powerManager.isInteractive();
        }
        return isScreenOn;
    }
}
