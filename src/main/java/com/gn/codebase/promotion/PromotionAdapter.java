/*
 * Builds a list of promoted apps, showing only those that are neither this app nor already
 * installed, and binds each one to a row with an icon, title, description and download button.
 * Each app is described by four static resource arrays that share an index. The constructor
 * resolves the matching entries into four parallel lists, and getItemCount, getItemId and
 * onBindViewHolder all read those lists at the same position. The lists are filled only in the
 * constructor, so an app installed later still shows until a new adapter is built. The download
 * button opens the app's store page.
 */
package com.gn.codebase.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.R;

import java.util.ArrayList;

public class PromotionAdapter extends BaseRecyclerAdapter {
    /**
     * Entry i of this array and of the name, description and icon arrays describes the same app.
     * Adding, removing or reordering an entry needs the same change in all four arrays, or rows
     * get the wrong text and icons, or an index runs out of range.
     */
    private final static int[] packageIds = {
            R.string.app_pkg_play,
            R.string.app_pkg_cleaner_master,
            R.string.app_pkg_droid_cleaner,
            R.string.app_pkg_droid_files,
            R.string.app_pkg_trash_cleaner,
            R.string.app_pkg_app_manager,
            R.string.app_pkg_data_monitor,
            R.string.app_pkg_barcode_master,
            R.string.app_pkg_memory_booster,
            R.string.app_pkg_droid_news,
            R.string.app_pkg_about_my_droid,
            R.string.app_pkg_find_fast_food
    };

    private final static int[] nameIds = {
            R.string.app_name_play,
            R.string.app_name_promo_cleaner_master,
            R.string.app_name_droid_cleaner,
            R.string.app_name_droid_files,
            R.string.app_name_trash_cleaner,
            R.string.app_name_app_manager,
            R.string.app_name_data_monitor,
            R.string.app_name_barcode_master,
            R.string.app_name_memory_booster,
            R.string.app_name_droid_news,
            R.string.app_name_about_my_droid,
            R.string.app_name_find_fast_food
    };

    private final static int[] descriptionIds = {
            R.string.app_description_play,
            R.string.app_description_cleaner_master,
            R.string.app_description_droid_cleaner,
            R.string.app_description_droid_files,
            R.string.app_description_trash_cleaner,
            R.string.app_description_app_manager,
            R.string.app_description_data_monitor,
            R.string.app_description_barcode_master,
            R.string.app_description_memory_booster,
            R.string.app_description_droid_news,
            R.string.app_description_about_my_droid,
            R.string.app_description_find_fast_food
    };

    private final static int[] iconIds = {
            R.drawable.ic_app_play,
            R.drawable.ic_app_cleaner_master,
            R.drawable.ic_app_droid_cleaner,
            R.drawable.ic_app_droid_files,
            R.drawable.ic_app_trash_cleaner,
            R.drawable.ic_app_app_manager,
            R.drawable.ic_app_data_monitor,
            R.drawable.ic_app_barcode_master,
            R.drawable.ic_app_memory_booster,
            R.drawable.ic_app_droid_news,
            R.drawable.ic_app_about_my_droid,
            R.drawable.ic_app_find_fast_food
    };

    // Placeholder key bytes
    public static byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Position p in each of these four lists belongs to the same row, because the constructor
     * appends to all four together.
     */
    private ArrayList<String> packageNames = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> descriptions = new ArrayList<>();
    private ArrayList<Integer> iconResIds = new ArrayList<>();

    private Activity activity;

    public PromotionAdapter(final Activity context) {
        super();
        this.activity = context;
        // Stable ids come from getItemId, which derives them from the package name.
        setHasStableIds(true);
        final String myPackageName = activity.getPackageName();
        // List only the other apps that are not installed yet
        for (int i = 0; i < packageIds.length; i++) {
            // This skips the entry whose package string equals this app's own package.
            if (!myPackageName.equals(context.getString(packageIds[i]))) {
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed. The catch block is the only path that adds a row, so installed
                    // apps are left out. For example, if this app is among the 12 entries and 2
                    // others are installed, 9 rows remain.
                    activity.getPackageManager().getPackageInfo(context.getString(packageIds[i]), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    packageNames.add(context.getString(packageIds[i]));
                    titles.add(context.getString(nameIds[i]));
                    descriptions.add(context.getString(descriptionIds[i]));
                    iconResIds.add(iconIds[i]);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return packageNames.size();
    }

    @Override
    public long getItemId(int position) {
        // The package name's hash keeps the same id for a row across rebinds, whatever its
        // position.
        return packageNames.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PromotionViewHolder binder = (PromotionViewHolder) holder;
        binder.icon.setImageResource(iconResIds.get(position));
        binder.title.setText(titles.get(position));
        binder.description.setText(descriptions.get(position));

        binder.downloadButton.setText(R.string.app_download_button);
        // A fresh listener replaces the previous one on every bind, because holders are reused for
        // different rows.
        binder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The package is looked up at click time through getAdapterPosition rather
                    // than the captured bind position. The market: scheme is handled by a store
                    // app. When none is present, ActivityNotFoundException is thrown and the web
                    // store page is opened instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(holder.getAdapterPosition()))));
                } catch (final ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(holder.getAdapterPosition()))));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot set to false, so it gets the parent's layout
        // params while RecyclerView attaches it itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_list_item_promotion, parent, false);
        return new PromotionViewHolder(view);
    }

    /**
     * Looks up the row's four child views once per inflated row, so that binding only sets their
     * contents.
     */
    static class PromotionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
        Button downloadButton;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.list_item_icon_promotion);
            title = (TextView) itemView.findViewById(R.id.list_item_primary_promotion);
            description = (TextView) itemView.findViewById(R.id.list_item_secondary_promotion);
            downloadButton = (Button) itemView.findViewById(R.id.list_item_download);
        }
    }
}
