package com.gn.codebase.promotion;

import android.support.v7.widget.RecyclerView;

/**
 * Common base of the project's list adapters.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
