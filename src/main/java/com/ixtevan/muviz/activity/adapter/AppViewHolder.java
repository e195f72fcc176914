package com.ixtevan.muviz.activity.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the feed adapters' holders. The view type tells the adapters which kind of row a holder
 * is: 1 for the footer and 2 for a feed row.
 */
public abstract class AppViewHolder extends RecyclerView.ViewHolder {

    public AppViewHolder(View itemView) {
        super(itemView);
    }

    public abstract int getViewType();
}
