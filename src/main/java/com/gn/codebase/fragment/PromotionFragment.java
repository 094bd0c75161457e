/*
 * Builds its view in code: a list of promotion rows from PromotionAdapter with a divider under
 * each row, and below it a frame that BannerAdManager is asked to fill using the ad id passed
 * through newInstance.
 */
package com.gn.codebase.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gn.codebase.customview.divider.DividerItemDecoration;
import com.gn.codebase.promotion.PromotionAdapter;
import com.gn.codebase.storage.BannerAdManager;

/**
 * The maker's other apps that are not installed, above a banner slot.
 */
public class PromotionFragment extends Fragment {
    public static final String ARG_AD_ID = "ARG_AD_ID";

    // Placeholder key bytes
    public static byte[] keyBytes = new byte[]{0, 0, 0, 0};

    /**
     * This is the only place that sets ARG_AD_ID; onCreateView reads getArguments() without a null
     * check, so the fragment is meant to be created here.
     */
    public static PromotionFragment newInstance(String adId) {
        PromotionFragment fragment = new PromotionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AD_ID, adId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        list.setAdapter(new PromotionAdapter(getActivity()));
        // Height 0 and weight 1 let the list take whatever height the wrapped banner slot leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        FrameLayout bannerSlot = new FrameLayout(getActivity());
        root.addView(bannerSlot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The application context is passed rather than the activity. Whether a view is added to
        // the slot is left to createBannerAd; the tests expect the slot to stay empty when no ad
        // is built.
        BannerAdManager.getInstance(getActivity().getApplicationContext())
                .createBannerAd(bannerSlot, getArguments().getString(ARG_AD_ID));
        return root;
    }
}
