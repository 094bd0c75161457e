// Stand-in for the Android support library class android.support.v4.view.ViewCompat (the support
// library is not served by any registry reachable here), written for this project with only the
// members the project calls.
package android.support.v4.view;

import android.view.View;

/**
 * Calls View directly, unlike the library, which also supports older API levels.
 */
public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }

    public static float getTranslationX(View view) {
        return view.getTranslationX();
    }
}
