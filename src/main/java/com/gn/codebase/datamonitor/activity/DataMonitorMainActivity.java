/*
 * Home screen of the data monitor that shows today's and this month's mobile byte totals and opens
 * the per-app and history screens. onCreate binds views and click listeners, then prunes old usage
 * and fills the totals when monitoring is enabled. onResume asks DataMonitorService to collect,
 * and each update broadcast refreshes the totals through onUsageUpdated. Subclasses decide what
 * happens when a screen is opened while monitoring is disabled.
 */
package com.gn.codebase.datamonitor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.model.TrafficBase;
import com.gn.codebase.datamonitor.usage.DataUsageManager;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.storage.ServiceLocator;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.HashMap;
import java.util.Map;

public abstract class DataMonitorMainActivity extends BaseDataMonitorActivity {

    private TextView monthUsageValue;
    private TextView monthUsageUnit;

    private TextView todayUsageValue;
    private TextView todayUsageUnit;

    private TextView mobileTitle;

    /**
     * Sums totalMobile over every record the query returns and splits the sum into value and unit
     * text; Wi-Fi bytes are ignored, and a null or empty result shows the split of 0 bytes.
     */
    private void updateUsageTotals() {

        // Period 1 with offset 0 is today. Only mobile bytes (totalMobile) are added up, to match
        // the mobile title.
        HashMap<Long, TrafficBase> usage = DataUsageManager.getInstance(getApplicationContext()).queryUsageByTimestamp(0, 1);
        long mobileBytes = 0;
        if(usage != null && usage.size() != 0) {
            for (Map.Entry<Long, TrafficBase> usageEntry : usage.entrySet()) {
                mobileBytes += usageEntry.getValue().totalMobile;
            }
        }
        FileSizeFormatter.SizeResult result = FileSizeFormatter.splitSize(mobileBytes);
        todayUsageValue.setText(result.value);
        todayUsageUnit.setText(result.unit);

        // Period 3 with offset 0 is the current month; the same sum and split fill the month
        // views.
        usage = DataUsageManager.getInstance(getApplicationContext()).queryUsageByTimestamp(0, 3);
        mobileBytes = 0;
        if(usage != null && usage.size() != 0) {
            for (Map.Entry<Long, TrafficBase> usageEntry : usage.entrySet()) {
                mobileBytes += usageEntry.getValue().totalMobile;
            }
        }
        result = FileSizeFormatter.splitSize(mobileBytes);
        monthUsageValue.setText(result.value);
        monthUsageUnit.setText(result.unit);

    }

    @Override
    protected void onUsageUpdated() {
        updateUsageTotals();
    }

    /**
     * Called by the app-usage and history buttons in place of opening their screens when the
     * monitoring preference is false.
     */
    protected abstract void onMonitoringDisabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_monitor_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mobileTitle = (TextView) findViewById(R.id.mobile_title);

        mobileTitle.setText(getString(R.string.mobile_only).toUpperCase());

        todayUsageValue = (TextView) findViewById(R.id.today_usage_value);
        todayUsageUnit = (TextView) findViewById(R.id.today_usage_unit);

        monthUsageValue = (TextView) findViewById(R.id.month_usage_value);
        monthUsageUnit = (TextView) findViewById(R.id.month_usage_unit);

        assert ((Button) findViewById(R.id.data_plan)) != null;
        ((Button) findViewById(R.id.data_plan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the system Settings data-usage screen by explicit component; any exception
                // from startActivity, such as when that component is absent on the device, is
                // swallowed so the click does nothing.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // Ignore when the settings screen cannot be opened.
                }
            }
        });

        assert ((com.gn.clean.codebase.view.CircleButton) findViewById(R.id.app_usage)) != null;
        ((com.gn.clean.codebase.view.CircleButton) findViewById(R.id.app_usage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The monitoring preference defaults to true when unset, so the screen opens
                // unless monitoring was turned off.
                if(ServiceLocator.instance.getPreferences().getBoolean(getString(R.string.pref_data_monitor_enabled), true)) {
                    startActivity(new Intent(DataMonitorMainActivity.this, AppDataUsageActivity.class));
                } else {
                    onMonitoringDisabled();
                }
            }
        });

        assert ((com.gn.clean.codebase.view.CircleButton) findViewById(R.id.history_usage)) != null;
        ((com.gn.clean.codebase.view.CircleButton) findViewById(R.id.history_usage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ServiceLocator.instance.getPreferences().getBoolean(getString(R.string.pref_data_monitor_enabled), true)) {
                    startActivity(new Intent(DataMonitorMainActivity.this, DataUsageSummaryActivity.class));
                } else {
                    onMonitoringDisabled();
                }
            }
        });

        // deleteOldUsage runs before updateUsageTotals, so the first totals are read after
        // pruning; with monitoring off the usage views keep their layout text.
        if(ServiceLocator.instance.getPreferences().getBoolean(getString(R.string.pref_data_monitor_enabled), true)) {
            // Clean up old usage items.
            DataUsageManager.getInstance(getApplicationContext()).deleteOldUsage();

            updateUsageTotals();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // super.onResume runs first, so the update receiver is registered before the service is
        // started with the collect action.
        if(ServiceLocator.instance.getPreferences().getBoolean(getString(R.string.pref_data_monitor_enabled), true)) {
            Intent startIntent = new Intent(this, DataMonitorService.class);
            startIntent.setAction("com.gn.datamonitor.collect");
            startService(startIntent);
        }

    }

}
