// Stand-in for the Android support library class android.support.v4.content.ContextCompat (the
// support library is not served by any registry reachable here), written for this project with only
// the members the project calls.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Uses Context methods needing API 21 and 23, unlike the library, which also supports older
 * levels.
 */
public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
