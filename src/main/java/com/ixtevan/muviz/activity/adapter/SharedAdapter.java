/*
 * Backs a RecyclerView of designs shared by the user with the given uid, fetched page by page,
 * with a footer placeholder always at the end of keysList. The constructor requests page 1 and
 * reports through onInitLoadCompleted or onIssue. loadMore fetches later pages and keeps the
 * loading, end and message state that renderFooter draws. Feed rows request love count and design
 * separately, use the view tag to ignore answers for a row that has since been rebound, and hand
 * the design to populateViewHolder.
 */
package com.ixtevan.muviz.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.dataholder.FeedId;
import com.ixtevan.muviz.util.ApiCallback;
import com.ixtevan.muviz.util.ApiUtil;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.view.AppVizView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The adapter to supply client with
 * {@link FeedId} of shared feed.
 */

public abstract class SharedAdapter extends RecyclerView.Adapter<AppViewHolder> {

    /**
     * Base for item IDs, fixed when the class loads; getItemId adds the position to it.
     */
    private static final long INIT_TIME = System.currentTimeMillis();
    /**
     * Keys in display order, ending with the footer placeholder that addKeys always inserts in
     * front of; nothing here removes entries.
     */
    private List<FeedId> keysList;
    /**
     * isIdsLoading is true only while a loadMore request is pending; isEndOfList, once set by an
     * empty or null page, makes loadMore return at once.
     */
    private boolean isIdsLoading, isEndOfList;
    private Context ctx;
    private ApiUtil.Service service;
    private Handler handler;
    /**
     * lastPage is 1 because the constructor loads page 1; failedPage keeps the page to retry from
     * the footer.
     */
    private long lastPage = 1, failedPage;
    /**
     * Footer message resource; 0 shows none.
     */
    private int footerMessageId;
    /**
     * User whose shared feed is paged; sent with every feed request.
     */
    private String uid;

    public SharedAdapter(Context ctx, String uid) {
        setHasStableIds(true);
        this.ctx = ctx;
        this.uid = uid;
        handler = new Handler(Looper.getMainLooper());
        keysList = new ArrayList<>();
        // The footer placeholder exists before any data, so the footer is always the last row.
        keysList.add(new FeedId("footerDummy"));
        service = ApiUtil.getInstance(ctx).getService();

        // Page 1 bypasses loadMore: no footer spinner, and a failure goes to onIssue rather than
        // the footer retry message.
        service.getSharedFeed(uid, 1L).enqueue(new ApiCallback<List<FeedId>>() {
            @Override
            public void onSuccess(Response<List<FeedId>> response) {
                List<FeedId> list = response.body();
                if (Commons.isNullOrEmpty(list)) {
                    onInitLoadCompleted(0);
                } else {
                    addKeys(list);
                    onInitLoadCompleted(list.size());
                }
            }

            @Override
            public void onFailure(int msgId) {
                onIssue(msgId);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // the last row is always the footer (1), all others are feed rows (2)
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Adds only keys not yet listed, each just before the footer, with one insertion notice per
     * key. From two keys plus the footer, a page [C, D] puts C at index 2 and D at index 3,
     * notifying 2 then 3, and leaves the footer at index 4.
     */
    private void addKeys(List<FeedId> list) {
        int position = keysList.size() - 1;
        for (FeedId feedId : list) {
            if (!keysList.contains(feedId)) {
                keysList.add(keysList.size() - 1, feedId);
                notifyItemInserted(position++);
            }
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppViewHolder holder;
        View v;
        // Type 1 is the last row; anything else becomes a feed row.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_row_layout, parent, false);
            holder = new FooterViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_row_layout, parent, false);
            holder = new FeedViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder vHolder, final int position) {
        if (vHolder.getViewType() == 1) {
            renderFooter((FooterViewHolder) vHolder);
        } else {
            final FeedViewHolder holder = (FeedViewHolder) vHolder;
            final Runnable resetRunnable = new ResetRunnable(holder);
            // The row keeps its latest bind as tag, so the reset and answers of a bind it has
            // since left (it was reused for another key) leave it alone.
            holder.getLayoutView().setTag(resetRunnable);
            // A design answer within 100 ms cancels this reset; a slower one lets the loading
            // placeholder show first.
            handler.postDelayed(resetRunnable, 100);
            String key = keysList.get(position).getKey();
            // Count and design requests run in parallel and may finish in either order; only
            // onSuccess is handled.
            service.getLoveCount(key).enqueue(new ApiCallback<Long>() {
                @Override
                public void onSuccess(Response<Long> response) {
                    if (holder.getLayoutView().getTag() != resetRunnable) {
                        return;
                    }
                    View v = holder.getLayoutView();
                    TextView favCountLabel = v.findViewById(R.id.fav_count);
                    favCountLabel.setText(Commons.format(response.body().longValue()));
                }
            });
            service.getDesign(key).enqueue(new ApiCallback<DesignData>() {
                @Override
                public void onSuccess(Response<DesignData> response) {
                    if (holder.getLayoutView().getTag() != resetRunnable) {
                        return;
                    }
                    // Stops the pending reset from blanking the row after it is filled.
                    handler.removeCallbacks(resetRunnable);
                    populateViewHolder(holder, response.body(), position);
                }
            });
        }
    }

    /**
     * Loads next page asynchronously.
     *
     * @param nextPage page no for next call.
     */
    public void loadMore(long nextPage) {
        // Rejects the call after the list has ended, while a page is loading, or for the page last
        // loaded successfully.
        if (isEndOfList || isIdsLoading || nextPage == lastPage) {
            return;
        }
        // Stays true until a callback answers, blocking repeated calls and making a footer bind
        // show the spinner.
        isIdsLoading = true;
        footerMessageId = 0;
        service.getSharedFeed(uid, nextPage).enqueue(new ApiCallback<List<FeedId>>() {
            @Override
            public void onSuccess(Response<List<FeedId>> response) {
                // lastPage moves only on success, so a failed page number can be requested again
                // from the footer.
                lastPage = nextPage;
                isIdsLoading = false;
                footerMessageId = 0;
                List<FeedId> list = response.body();
                if (Commons.isNullOrEmpty(list)) {
                    // A null or empty page ends paging.
                    isEndOfList = true;
                } else {
                    addKeys(list);
                }
                // Redraws the footer at its new last position.
                notifyItemChanged(getItemCount() - 1);
            }

            @Override
            public void onFailure(int msgId) {
                // Kept for the footer's retry tap.
                failedPage = nextPage;
                isIdsLoading = false;
                footerMessageId = msgId;
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    /**
     * Resets the footer, then shows the spinner while loading, or the message when footerMessageId
     * is non-zero; the add layout is never shown here.
     */
    private void renderFooter(FooterViewHolder holder) {
        holder.getProgress().setVisibility(View.GONE);
        holder.getFooterMsgLayout().setVisibility(View.GONE);
        holder.getFooterAddLayout().setVisibility(View.GONE);
        if (isIdsLoading) {
            holder.getProgress().setVisibility(View.VISIBLE);
        } else {
            if (footerMessageId > 0) {
                holder.getMessageView().setText(footerMessageId);
                holder.getFooterMsgLayout().setVisibility(View.VISIBLE);
                holder.getFooterMsgLayout().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retries the failed page; the notify redraws the footer with the
                                // state loadMore has just set.
                                loadMore(failedPage);
                                notifyItemChanged(getItemCount() - 1);
                            }
                        });
            }
        }
    }

    @Override
    public int getItemCount() {
        return keysList.size();
    }

    @Override
    public long getItemId(int position) {
        // Keys are only inserted before the footer, so feed rows keep their position-based IDs
        // while the footer's ID grows with each insertion.
        return INIT_TIME + position;
    }

    public abstract void onIssue(int errorResId);

    /**
     * loadedCount is the raw size of page 1, or 0 when it is null or empty.
     */
    public abstract void onInitLoadCompleted(int loadedCount);

    /**
     * Called only if the row still carries the bind that asked for this design.
     */
    public abstract void populateViewHolder(FeedViewHolder holder, DesignData designData,
                                            int position);

    /**
     * Shows the loading look on a feed row; INVISIBLE rather than GONE keeps the row's size.
     */
    private class ResetRunnable implements Runnable {

        private FeedViewHolder holder;

        ResetRunnable(FeedViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            // Does nothing if the row has been rebound since this reset was queued.
            if (holder.getLayoutView().getTag() != this) {
                return;
            }
            View v = holder.getLayoutView();
            AppVizView vizView = v.findViewById(R.id.row_item_viz_view);
            View favCountLayout = v.findViewById(R.id.fav_count_layout);
            TextView username = v.findViewById(R.id.username);
            View proTag = v.findViewById(R.id.pro_tag);
            View freeOnVideoTag = v.findViewById(R.id.free_on_video_tag);
            username.setText(ctx.getString(R.string.loading_progress));
            favCountLayout.setVisibility(View.INVISIBLE);
            vizView.setVisibility(View.INVISIBLE);
            freeOnVideoTag.setVisibility(View.INVISIBLE);
            proTag.setVisibility(View.INVISIBLE);
        }
    }
}
