/*
 * Base for dialogs that fill the screen, built in code. onCreate picks a non-floating theme
 * without an action bar. onCreateView stacks a toolbar, in white text on the theme colour, over
 * contentView, which subclasses fill after calling super.onCreateView.
 */
package com.gn.codebase.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.gn.codebase.R;

/**
 * Dialog that fills the screen: a toolbar with getTitle() above a vertical contentView that
 * subclasses fill in onCreateView.
 */
public abstract class FullScreenFragment extends DialogFragment {
    /**
     * Null until onCreateView has run; subclasses add their views here after calling
     * super.onCreateView.
     */
    protected LinearLayout contentView;

    /**
     * Read once, when the toolbar is built in onCreateView.
     */
    protected abstract String getTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme that does not float gives the dialog window the whole screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(getActivity());
        toolbar.setTitle(getTitle());
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.theme_data_monitor_primary));
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new LinearLayout(getActivity());
        contentView.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives contentView all the height left under the toolbar's wrapped
        // height.
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
