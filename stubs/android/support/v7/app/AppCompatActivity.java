// Stand-in for the Android support library class android.support.v7.app.AppCompatActivity (the
// support library is not served by any registry reachable here), written for this project with only
// the members the project calls.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

/**
 * Built on the platform ActionBar and FragmentManager, unlike the library, which returns its own
 * support types.
 */
public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
