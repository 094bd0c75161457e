/*
 * Launcher screen built on DataMonitorMainActivity: it adds one menu entry that opens
 * PromotionActivity, and shows a short toast when onMonitoringDisabled is called.
 */
package com.gn.codebase.datamonitor.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.gn.codebase.activity.PromotionActivity;
import com.gn.codebase.datamonitor.R;

/**
 * The launcher screen: the home totals, and a menu item for the promotion screen.
 */
public class MainActivity extends DataMonitorMainActivity {

    @Override
    protected void onMonitoringDisabled() {
        Toast.makeText(this, R.string.monitoring_disabled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.more_apps);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is not checked, so any selection opens the promotion screen; this holds while
        // the menu has only the one entry added above.
        startActivity(new Intent(this, PromotionActivity.class));
        return true;
    }
}
