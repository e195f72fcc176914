/*
 * Holds a creation row's root view and its AppVizView, looked up once when the holder is made so
 * that binding does not search the layout again.
 */
package com.ixtevan.muviz.activity.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.view.AppVizView;

/**
 * A row of the Created tab (creation_row_layout): the design's preview.
 */
public class CreationViewHolder extends RecyclerView.ViewHolder {

    private View layoutView;
    private AppVizView appVizView;

    public CreationViewHolder(View itemView) {
        super(itemView);
        this.layoutView = itemView;
        this.appVizView = itemView.findViewById(R.id.row_item_viz_view);
    }

    public View getLayoutView() {
        return layoutView;
    }

    public AppVizView getAppVizView() {
        return appVizView;
    }
}
