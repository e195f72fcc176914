package com.ixtevan.muviz.activity.adapter;

import android.view.View;

/**
 * A design row of a feed (feed_row_layout). Callers look its views up on the layout view.
 */
public class FeedViewHolder extends AppViewHolder {

    private View layoutView;

    public FeedViewHolder(View itemView) {
        super(itemView);
        this.layoutView = itemView;
    }

    public View getLayoutView() {
        return layoutView;
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
