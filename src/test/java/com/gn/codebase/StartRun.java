/*
 * Starts the app the way a launcher would, resolving the package's MAIN/LAUNCHER activity instead
 * of naming it. It then prints the home screen's texts and writes a PNG of the decor view. The
 * test fails only by throwing, for example when a view id is missing or the target directory does
 * not exist.
 */
package com.gn.codebase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): starts the program as Android would,
 * prints what the home screen shows and saves a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        // resolveActivity returns null when no activity matches, and reading activityInfo then
        // throws.
        String name = application.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // asSubclass turns the resolved class name into an Activity class, and throws
        // ClassCastException if the class is not one.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();

        System.out.println("Application: " + application.getClass().getName() + ", launcher: " + name);
        System.out.println(text(activity, R.id.mobile_title));
        System.out.println("Today: " + text(activity, R.id.today_usage_value) + " " + text(activity, R.id.today_usage_unit));
        System.out.println("This month: " + text(activity, R.id.month_usage_value) + " " + text(activity, R.id.month_usage_unit));
        System.out.println("Buttons: " + text(activity, R.id.data_plan) + ", " + text(activity, R.id.app_usage) + ", " + text(activity, R.id.history_usage));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is not found or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
