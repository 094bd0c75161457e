/*
 * Hosts one promotion fragment below a fixed toolbar and passes it the ad id taken from the
 * launching intent. Pressing back finishes the activity with a custom exit animation.
 */
package com.gn.codebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.R;
import com.gn.codebase.fragment.PromotionFragment;

public class PromotionActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        finish();
        // The transition must be set right after finish() so that it applies to this exit.
        overridePendingTransition(R.anim.scale_in, R.anim.pull_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_static_tb);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // This runs only on first creation. After recreation, the fragment manager restores the
        // existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container,
                            PromotionFragment.newInstance(getIntent().getStringExtra(PromotionFragment.ARG_AD_ID)),
                            "FRAGMENT_PROMOTION")
                    .commit();
        }
    }
}
