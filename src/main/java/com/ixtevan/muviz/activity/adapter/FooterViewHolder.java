/*
 * Looks up the footer's progress bar, message layout, add layout and message text once, when the
 * holder is made, and exposes them so the feed adapters can switch between them. getViewType
 * returns 1, the footer's kind as AppViewHolder defines it.
 */
package com.ixtevan.muviz.activity.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtevan.muviz.R;

/**
 * The last row of a feed (footer_row_layout): progress while a page loads, or a message that
 * retries the failed page when tapped.
 */
public class FooterViewHolder extends AppViewHolder {

    private ProgressBar progress;
    private View footerMsgLayout;
    private View footerAddLayout;
    private TextView messageView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        // Each field is null if footer_row_layout lacks that id, since findViewById returns null
        // for a missing view.
        progress = itemView.findViewById(R.id.footer_progress);
        footerMsgLayout = itemView.findViewById(R.id.footer_msg_layout);
        footerAddLayout = itemView.findViewById(R.id.footer_add_layout);
        messageView = itemView.findViewById(R.id.footer_msg);
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public View getFooterMsgLayout() {
        return footerMsgLayout;
    }

    public View getFooterAddLayout() {
        return footerAddLayout;
    }

    public TextView getMessageView() {
        return messageView;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
