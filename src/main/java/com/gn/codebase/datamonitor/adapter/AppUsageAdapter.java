/*
 * Lists per-app traffic snapshots in a RecyclerView, sorted by usage, with a stacked bar and a
 * percentage on each row. New data and checkbox changes both go through UsageFilter.
 * performFiltering keeps the rows that have traffic on an enabled network and sorts them on a
 * worker thread. publishResults then copies them into usages, recomputes maxTotal and notifies the
 * OnResultsListener. The flags showMobile and showWifi are shared by the filter, comparator, total
 * and binding code, so they are set before each filter pass. Tapping a row opens
 * AppDataDetailFragment with that app's byte counts.
 */
package com.gn.codebase.datamonitor.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gn.clean.codebase.image.ImageLoader;
import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.model.TrafficSnapshot;
import com.gn.codebase.datamonitor.fragment.AppDataDetailFragment;
import com.gn.codebase.promotion.BaseRecyclerAdapter;
import com.gn.codebase.promotion.PromotionListener;
import com.gn.codebase.util.DrawableUtils;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUsageAdapter extends BaseRecyclerAdapter implements Filterable, PromotionListener {
	public interface OnResultsListener{
		void onResultsChanged(boolean hasResults);
	}
	private Activity activity;
	private ArrayList<TrafficSnapshot> usages;
	/**
	 * Sum of enabled-network bytes over all displayed rows, so each row's percentage is its share
	 * of the shown total, not of the largest app.
	 */
	private long maxTotal;
	private boolean showMobile = true;
	private boolean showWifi;

	private UsageFilter filter;
	private OnResultsListener listener;

	private LayoutInflater inflater;


	public AppUsageAdapter(Activity context, ArrayList<TrafficSnapshot> usages, OnResultsListener listener, boolean showMobile, boolean showWifi) {
		activity = context;
		inflater = LayoutInflater.from(activity);
		this.listener = listener;

		updateData(usages, showMobile, showWifi);
		setHasStableIds(true);
	}

	/**
	 * Turns a 0–1 fraction into a suffix, truncating: 0.257 gives " - 25%", while 0.004 becomes
	 * 0.4 and shows " - <1%".
	 */
	private String formatPercent(float percent){
		percent *= 100;
		return " - " + (percent < 1 ? "<1" : (int)percent) + "%";
	}

	/**
	 * Empties the displayed rows and the filter's source and match lists; does nothing until a
	 * first publish has created usages.
	 */
	public void clear(){
		if(usages != null){
			usages.clear();
			filter.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public void onPromotionSelected(int position) {
		Bundle args = new Bundle();
		TrafficSnapshot usage = usages.get(position);
		args.putString("KEY_APP_NAME", usage.appName);
		args.putString("KEY_APP_PACKAGE", usage.packageName);
		args.putLong("KEY_MOBILE_RX_FG", usage.mobileRxFg);
		args.putLong("KEY_MOBILE_TX_FG", usage.mobileTxFg);
		args.putLong("KEY_MOBILE_RX_BG", usage.mobileRxBg);
		args.putLong("KEY_MOBILE_TX_BG", usage.mobileTxBg);

		args.putLong("KEY_WIFI_RX_FG", usage.wifiRxFg);
		args.putLong("KEY_WIFI_TX_FG", usage.wifiTxFg);
		args.putLong("KEY_WIFI_RX_BG", usage.wifiRxBg);
		args.putLong("KEY_WIFI_TX_BG", usage.wifiTxBg);

		AppDataDetailFragment dialog = AppDataDetailFragment.newInstance(args);
		dialog.show(((AppCompatActivity)activity).getSupportFragmentManager(), "app_data_detail_dialog");
	}

	public void updateData(ArrayList<TrafficSnapshot> usages, boolean showMobile, boolean showWifi){
		// The flags are stored before filtering because the filter reads them while it runs; the
		// null constraint is ignored by performFiltering.
		this.showMobile = showMobile;
		this.showWifi = showWifi;
		((UsageFilter)getFilter()).setSource(usages);
		getFilter().filter(null);
	}

	public void setFilters(boolean showMobile, boolean showWifi) {
		this.showMobile = showMobile;
		this.showWifi = showWifi;
		getFilter().filter(null);
	}

	/**
	 * Adds the four foreground/background rx/tx counters of each enabled network over the
	 * displayed rows; returns 0 before any publish.
	 */
	public long computeTotal(){
		if(usages == null)return 0;
		long sum = 0;
		for(TrafficSnapshot usage : usages){
			if(showMobile)sum += usage.mobileRxBg + usage.mobileTxBg + usage.mobileRxFg + usage.mobileTxFg;
			if(showWifi)sum += usage.wifiRxBg + usage.wifiTxBg + usage.wifiRxFg + usage.wifiTxFg;
		}
		return sum;
	}

	@Override
	public Filter getFilter() {
		// Created lazily; the constructor's updateData call is the first use.
		if(filter == null)filter = new UsageFilter();
		return filter;
	}

	@Override
	public int getItemCount() {
		return usages == null ? 0 : usages.size();
	}

	@Override
	public long getItemId(int pos) {
		// Ids come from each snapshot's hashCode to back the stable ids turned on in the
		// constructor.
		return usages == null ? 0 : usages.get(pos).hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
		if(baseHolder instanceof UsageViewHolder){
			TrafficSnapshot usage = usages.get(position);

			String packageName = usage.packageName;
			long mobileData = 0;
			long wifiData = 0;

			if(showMobile){
				mobileData += usage.mobileRxBg + usage.mobileTxBg + usage.mobileRxFg + usage.mobileTxFg;
			}

			// When both networks show, wifiData holds mobile plus Wi-Fi, so the secondary bar is
			// stacked over the primary one. With only Wi-Fi shown, its bytes are summed into
			// mobileData instead.
			if(showWifi){
				if(showMobile){
					wifiData = mobileData + usage.wifiRxBg + usage.wifiTxBg + usage.wifiRxFg  + usage.wifiTxFg;
				}else{
					mobileData += usage.wifiRxBg + usage.wifiTxBg + usage.wifiRxFg  + usage.wifiTxFg;
				}
			}


			UsageViewHolder holder = (UsageViewHolder)baseHolder;
			holder.name.setText(usages.get(position).appName);

			String percentText = "";
			// Example with both shown and maxTotal 1000: mobile 200 and Wi-Fi 300 give progress
			// 200, secondary 500 and " - 50%", the bars being scaled by 1000. With only Wi-Fi,
			// progress stays 0 and the Wi-Fi share goes in the secondary bar. When maxTotal is 0,
			// neither bar is set and no percent is shown.
			if(maxTotal != 0){
				float mobilePercent = 0;
				float wifiPercent = 0;
				if(showMobile && showWifi){
					mobilePercent = (float)mobileData / maxTotal;
					wifiPercent = (float)wifiData / maxTotal;
					percentText = formatPercent(wifiPercent);
				}else if(showMobile){
					mobilePercent = (float)mobileData / maxTotal;
					percentText = formatPercent(mobilePercent);
				}else{
					wifiPercent = (float)mobileData / maxTotal;
					percentText = formatPercent(wifiPercent);
				}
				holder.progress.setProgress((int)(mobilePercent * 1000));
				holder.progress.setSecondaryProgress((int)(wifiPercent * 1000));
			}
			holder.secondaryText.setText((showMobile && showWifi ? FileSizeFormatter.formatSize(wifiData) : FileSizeFormatter.formatSize(mobileData)) + percentText);


			// "tethering" rows get a tinted built-in icon; every other package name goes to
			// ImageLoader for its app icon.
			if(usage.packageName.equals("tethering")){
				holder.icon.setImageDrawable(DrawableUtils.tintDrawable(activity, R.drawable.ic_wifi_tethering, R.color.wifi_tethering));
			}else{
				ImageLoader.getInstance(activity.getApplicationContext()).load(packageName, holder.icon);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new UsageViewHolder(inflater.inflate(R.layout.layout_list_item_app_usage, parent, false), this);
	}

	/**
	 * Orders by total bytes on enabled networks, largest first, so a 500-byte row comes before a
	 * 200-byte one; equal totals fall back to app name, ignoring case.
	 */
	private class UsageComparator implements Comparator<TrafficSnapshot> {

		@Override
		public int compare(TrafficSnapshot o1, TrafficSnapshot o2) {
			long total1 = 0;
			long total2 = 0;

			if(showMobile){
				total1 += o1.mobileRxBg + o1.mobileTxBg + o1.mobileRxFg + o1.mobileTxFg;
				total2 += o2.mobileRxBg + o2.mobileTxBg + o2.mobileRxFg + o2.mobileTxFg;
			}

			if(showWifi){
				total1 += o1.wifiRxBg + o1.wifiTxBg + o1.wifiRxFg + o1.wifiTxFg;
				total2 += o2.wifiRxBg + o2.wifiTxBg + o2.wifiRxFg + o2.wifiTxFg;
			}

			if(total1 == total2){
				return o1.appName.compareToIgnoreCase(o2.appName);
			}

			return (total1 - total2) > 0 ? -1 : 1;
		}
	}

	private class UsageViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView name;
		TextView secondaryText;
		ProgressBar progress;
		PromotionListener listener;

		public UsageViewHolder(View itemView, PromotionListener listener) {
			super(itemView);
			this.listener = listener;
			icon = (ImageView)itemView.findViewById(R.id.list_item_app_icon);

			name = (TextView)itemView.findViewById(R.id.list_item_primary_app_name);
			secondaryText = (TextView)itemView.findViewById(R.id.list_item_secondary_data);
			progress = (ProgressBar)itemView.findViewById(R.id.list_item_usage_percent);

			itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 means the row is not currently bound to an adapter position, for example
                    // during a pending refresh, so the click is dropped.
                    if (getAdapterPosition() == -1) return;
                    if (UsageViewHolder.this.listener != null)
                        UsageViewHolder.this.listener.onPromotionSelected(getAdapterPosition());
                }
            });
		}
	}

	private class UsageFilter extends android.widget.Filter{
		/**
		 * The unfiltered list from the last updateData; matches is rebuilt on each pass.
		 */
		private List<TrafficSnapshot> source;
		private List<TrafficSnapshot> matches;
		public void clear(){
			if(source != null)source.clear();
			if(matches != null)matches.clear();
		}

		public void setSource(List<TrafficSnapshot> source){
			this.source = source;
			if(matches == null)matches = new ArrayList<>();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A row with positive mobile bytes is added and skips the Wi-Fi check, so it is never
			// added twice. Otherwise it is added only if Wi-Fi is enabled and has positive bytes.
			// With neither flag set, the count is 0.
			matches = new ArrayList<>();
			FilterResults results = new FilterResults();

			long total;
			for(TrafficSnapshot usage : source){
				total = 0;
				if(showMobile){
					total += usage.mobileRxBg + usage.mobileTxBg + usage.mobileRxFg + usage.mobileTxFg;
					if(total > 0){
						matches.add(usage);
						continue;
					}
				}

				if(showWifi){
					total = usage.wifiRxBg + usage.wifiTxBg + usage.wifiRxFg + usage.wifiTxFg;
					if(total > 0){
						matches.add(usage);
					}
				}
			}

			results.values = matches;
			results.count = matches.size();
			if(results.count > 0)Collections.sort(matches, new UsageComparator());
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// publishResults runs on the UI thread. Rows are copied into usages here; each pass
			// fills a new matches list, so a pass that runs before this publish leaves it alone.
			if(usages == null)usages = new ArrayList<>();
			else usages.clear();

			// On zero results maxTotal keeps its previous value, but no rows remain to use it; the
			// listener is told either way so the activity refreshes its arrows.
			if(results.count > 0){
				usages.addAll((ArrayList<TrafficSnapshot>)results.values);
				maxTotal = computeTotal();
			}
			notifyDataSetChanged();
			if(listener != null)listener.onResultsChanged(results.count > 0);
		}
	}
}
