/*
 * Shows per-app data usage for one time window at a time, and lets the user step between windows
 * and choose mobile, Wi-Fi or both. Each load asks DataUsageManager for the snapshots of the
 * window given by dayOffset and period. It then either shows the no-data text or hands the list to
 * AppUsageAdapter, whose filter calls back onResultsChanged to refresh the date label and arrow
 * buttons. The fields dayOffset, period and firstRecordTime are shared by every load and
 * navigation update, so onCreate sets period and firstRecordTime before the first load.
 */
package com.gn.codebase.datamonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gn.codebase.customview.divider.DividerItemDecoration;
import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.adapter.AppUsageAdapter;
import com.gn.codebase.datamonitor.model.TrafficSnapshot;
import com.gn.codebase.datamonitor.usage.DataUsageManager;
import com.gn.codebase.datamonitor.usage.DateUtils;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.util.DrawableUtils;

import java.util.ArrayList;

public class AppDataUsageActivity extends BaseDataMonitorActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AppUsageAdapter.OnResultsListener {
	private RecyclerView usageList;

	private AppUsageAdapter adapter;
	private CheckBox mobileCheck;
	private CheckBox wifiCheck;

	private TextView dateRangeText;
	private TextView noDataText;

	private ImageButton previousButton;
	private ImageButton nextButton;

	/**
	 * Offset of the shown window from the current one, counted in units of the selected period. 0
	 * is the current window and stepping back makes it negative; clicks and menu changes keep it
	 * at or below 0.
	 */
	private int dayOffset;
	// 0 = hour, 1 = day, 2 = week, 3 = month
	private int period;
	/**
	 * Start of the stored records, reread on each resume; navigation hides the previous arrow once
	 * the window before the current one would end before it.
	 */
	private long firstRecordTime;

	/**
	 * On null or empty results the adapter is cleared and navigation is refreshed directly,
	 * because no filter pass runs to call back. Otherwise the checkbox states are passed along so
	 * the adapter filters and sorts the new rows itself.
	 */
	private void loadUsage(int dayOffset, int timePeriod){
		ArrayList<TrafficSnapshot> list = DataUsageManager.getInstance(getApplicationContext()).queryUsageList(dayOffset, timePeriod);
		if (list == null || list.size() == 0) {
			if(adapter != null)adapter.clear();
			onResultsChanged(false);
			noDataText.bringToFront();
			return;
		}
		usageList.bringToFront();
		if(adapter == null){
			adapter = new AppUsageAdapter(this, list, this, mobileCheck.isChecked(), wifiCheck.isChecked());
			usageList.setAdapter(adapter);
		}else{
			adapter.updateData(list, mobileCheck.isChecked(), wifiCheck.isChecked());
		}
	}

	/**
	 * Next is hidden and disabled at offset 0, so the user cannot move past the current window.
	 * Previous is judged by building the range one step further back: if that range ends before
	 * firstRecordTime, there is nothing older to show.
	 */
	private void updateNavigation(){
		dateRangeText.setText(DateUtils.createRange(dayOffset, period).getLabel(this));
		if(dayOffset == 0){
			nextButton.setVisibility(View.INVISIBLE);
			nextButton.setEnabled(false);
		}else{
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setEnabled(true);
		}

		if(DateUtils.createRange(dayOffset-1, period).endMillis < firstRecordTime){
			previousButton.setVisibility(View.INVISIBLE);
			previousButton.setEnabled(false);
		}else{
			previousButton.setVisibility(View.VISIBLE);
			previousButton.setEnabled(true);
		}
	}

	/**
	 * Called by the adapter after each filter pass and by loadUsage on empty results; hasResults
	 * is not read, so the arrows are updated either way.
	 */
	@Override
	public void onResultsChanged(boolean hasResults) {
		updateNavigation();
	}

	@Override
	protected void onUsageUpdated() {
		loadUsage(dayOffset, period);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(adapter != null)adapter.setFilters(mobileCheck.isChecked(), wifiCheck.isChecked());
	}

	@Override
	public void onClick(View v) {
		// Previous has no lower bound here because updateNavigation hides it when nothing older
		// exists. Next is clamped so the offset stays at most 0. Any other view still reloads the
		// current window.
		if(v.getId() == R.id.date_last){
			dayOffset--;
		}else if(v.getId() == R.id.date_next){
			dayOffset++;
			if(dayOffset > 0)dayOffset = 0;
		}
		loadUsage(dayOffset, period);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_data_usage);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		dateRangeText = (TextView)findViewById(R.id.date_range_text);
		previousButton = (ImageButton)findViewById(R.id.date_last);
		nextButton = (ImageButton)findViewById(R.id.date_next);

		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		previousButton.setImageDrawable(DrawableUtils.tintDrawable(this, R.drawable.ic_arrow_left, R.color.theme_data_monitor_primary));
		nextButton.setImageDrawable(DrawableUtils.tintDrawable(this, R.drawable.ic_arrow_right, R.color.theme_data_monitor_primary));

		usageList = (RecyclerView)findViewById(android.R.id.list);
		usageList.setLayoutManager(new LinearLayoutManager(this));
		usageList.setHasFixedSize(true);
		usageList.setMotionEventSplittingEnabled(false);
		usageList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
		usageList.setItemAnimator(null);

		noDataText = (TextView)findViewById(R.id.no_data);

		mobileCheck = (CheckBox)findViewById(R.id.mobile_check);
		mobileCheck.setOnCheckedChangeListener(this);
		wifiCheck = (CheckBox)findViewById(R.id.wifi_check);
		wifiCheck.setOnCheckedChangeListener(this);


		// Day is the default period, matching the item checked in onCreateOptionsMenu; dayOffset
		// is still 0 here, so the first load shows the current day.
		period = 1;
		firstRecordTime = DataUsageManager.getInstance(getApplicationContext()).getFirstRecordTime();
		loadUsage(dayOffset, period);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_date_filter, menu);
		menu.findItem(R.id.date_day).setChecked(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		item.setChecked(true);
		int period = 1;
		if(id == R.id.date_hour)period = 0;
		else if(id == R.id.date_day)period = 1;
		else if(id == R.id.date_week)period = 2;
		else if(id == R.id.date_month)period = 3;
		else return super.onOptionsItemSelected(item);

		// Reselecting the current period returns early and keeps the offset. A new period resets
		// to the current window, since offsets are counted in units of the period.
		if(this.period == period)return false;

		this.period = period;
		this.dayOffset = 0;
		loadUsage(dayOffset, this.period);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume so the previous-arrow limit follows what DataUsageManager now
		// reports; the service is then started with the collect action.
		firstRecordTime = DataUsageManager.getInstance(getApplicationContext()).getFirstRecordTime();
		Intent i = new Intent(this, DataMonitorService.class);
		i.setAction("com.gn.datamonitor.collect");
		startService(i);
	}
}
