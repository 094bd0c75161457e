package com.gn.clean.codebase.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

/**
 * Shows an app's icon, found by its package name, in an ImageView.
 */
public class ImageLoader {
    private static ImageLoader instance;

    /**
     * One loader is shared by every caller. It is made on the first call, and the method is
     * synchronized so that two threads cannot each make one.
     */
    public static synchronized ImageLoader getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The icon is looked up through the view's own context. A package that is not installed, such
     * as the merged "android" row, gets the default icon.
     */
    public void load(String packageName, ImageView view) {
        PackageManager packageManager = view.getContext().getPackageManager();
        try {
            view.setImageDrawable(packageManager.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught, so the view always ends up with some icon.
            view.setImageDrawable(packageManager.getDefaultActivityIcon());
        }
    }
}
