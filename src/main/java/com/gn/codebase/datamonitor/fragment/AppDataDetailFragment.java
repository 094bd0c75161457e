/*
 * Shows one app's data usage as two stacked sections, mobile then Wi-Fi, each built from byte
 * counts in the fragment arguments. newInstance stores the caller's bundle as the arguments, and
 * getTitle, onCreate and onCreateView all read from it. The bundle therefore carries the app name,
 * the package and eight received/sent counts, split into foreground and background. onCreateView
 * lets the superclass build the frame, then bindUsageSection fills each inflated section and
 * appends it to the inherited contentView, with a divider added between the two calls.
 */
package com.gn.codebase.datamonitor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.usage.DataUsageManager;
import com.gn.codebase.fragment.FullScreenFragment;
import com.gn.codebase.util.FileSizeFormatter;

public class AppDataDetailFragment extends FullScreenFragment {
    private String appPackage;

    public AppDataDetailFragment() {
    }

    /**
     * The bundle becomes the arguments as given; any usage count it lacks reads back as 0 through
     * Bundle.getLong.
     */
    public static AppDataDetailFragment newInstance(Bundle bundle) {
        AppDataDetailFragment fragment = new AppDataDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("KEY_APP_NAME");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPackage = getArguments().getString("KEY_APP_PACKAGE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below is appended to contentView in call order, so the screen shows mobile,
        // then the divider, then Wi-Fi.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View mobile = inflater.inflate(R.layout.layout_usage_detail, null);

        bindUsageSection(mobile, R.string.mobile_only,
                getArguments().getLong("KEY_MOBILE_RX_FG"), getArguments().getLong("KEY_MOBILE_TX_FG"),
                getArguments().getLong("KEY_MOBILE_RX_BG"), getArguments().getLong("KEY_MOBILE_TX_BG"));

        View divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider));
        contentView.addView(divider);

        View wifi = inflater.inflate(R.layout.layout_usage_detail, null);

        bindUsageSection(wifi, R.string.wifi_only,
                getArguments().getLong("KEY_WIFI_RX_FG"), getArguments().getLong("KEY_WIFI_TX_FG"),
                getArguments().getLong("KEY_WIFI_RX_BG"), getArguments().getLong("KEY_WIFI_TX_BG"));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void bindUsageSection(View layout, @StringRes int title, long bytesReceivedForeground,
                                  long bytesSentForeground, long bytesReceivedBackground, long bytesSentBackground) {

        TextView dataTitle = (TextView) layout.findViewById(R.id.data_detail_title);
        dataTitle.setText(title);
        // Only the mobile_only title gets the mobile icon; any other title id falls through to the
        // Wi-Fi icon.
        dataTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(),
                title == R.string.mobile_only ? R.drawable.ic_mobile_dark : R.drawable.ic_wifi_dark), null, null, null);

        TextView total = (TextView) layout.findViewById(R.id.data_detail_total);

        ProgressBar downloadUploadPercent = (ProgressBar) layout.findViewById(R.id.data_download_upload_percent);

        // The foreground total (received plus sent in foreground), shown again below as the
        // foreground figure.
        long totalForeground = bytesReceivedForeground + bytesSentForeground;
        long totalAll = totalForeground + bytesReceivedBackground + bytesSentBackground;
        total.setText(FileSizeFormatter.formatSize(totalAll));

        long totalDownload = bytesReceivedForeground + bytesReceivedBackground;
        long totalUpload = bytesSentForeground + bytesSentBackground;

        TextView download = (TextView) layout.findViewById(R.id.data_download);
        TextView upload = (TextView) layout.findViewById(R.id.data_upload);

        download.setText(FileSizeFormatter.formatSize(totalDownload));
        upload.setText(FileSizeFormatter.formatSize(totalUpload));

        // Both bars use a 0-1000 scale: 300 bytes down and 100 up gives progress 300*1000/400 =
        // 750, and the secondary bar set to 1000 shows the remaining 250 as upload.
        int progressTotal = 1000;

        // The guards keep a section with no traffic from dividing 0 by 0; with no upload the
        // primary bar reaches 1000 alone and the secondary is left unset.
        if (totalDownload > 0) {
            downloadUploadPercent.setProgress((int) ((float) totalDownload * progressTotal / ((float) totalDownload + totalUpload)));
        }
        if (totalUpload > 0) {
            downloadUploadPercent.setSecondaryProgress(progressTotal);
        }

        long totalBackground = bytesReceivedBackground + bytesSentBackground;

        TextView fore = (TextView) layout.findViewById(R.id.data_fg);
        TextView back = (TextView) layout.findViewById(R.id.data_bg);

        // The foreground/background split is shown only when DataUsageManager reports qtaguid
        // enabled; otherwise both figures read N/A and the split bar is not touched.
        if (DataUsageManager.getInstance(getActivity().getApplicationContext()).isQtaguidEnabled()) {
            fore.setText(FileSizeFormatter.formatSize(totalForeground));
            back.setText(FileSizeFormatter.formatSize(totalBackground));

            ProgressBar fgBgPercent = (ProgressBar) layout.findViewById(R.id.data_fg_bg_percent);
            if (totalForeground > 0) {
                // Same ratio as the download bar: the foreground share of foreground plus
                // background, scaled to 1000.
                fgBgPercent.setProgress((int) (progressTotal * (float) totalForeground / ((float) totalForeground + totalBackground)));
            }
            if (totalBackground > 0) {
                fgBgPercent.setSecondaryProgress(progressTotal);
            }
        } else {
            fore.setText("N/A");
            back.setText("N/A");
        }

        // Height 0 with weight 1 makes the two sections share the leftover height of contentView
        // equally.
        contentView.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }
}
