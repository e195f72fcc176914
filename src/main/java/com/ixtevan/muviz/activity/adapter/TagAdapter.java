/*
 * Feeds a RecyclerView with design ids for a tag, page by page, always keeping the footer
 * placeholder as the last entry. The constructor fetches page 1 with the shape filter it reads
 * once and keeps in shape, then reports through onInitLoadCompleted or onIssue. Later pages come
 * through loadMore, and addKeys puts unseen ids before the footer. Each feed-row bind asks for the
 * key's love count and design, while a ResetRunnable puts up a loading state if the design is
 * late. The loading flag, error message id and failed page link loadMore's callbacks to
 * renderFooter, and a tap on the footer message calls loadMore again.
 */
package com.ixtevan.muviz.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
 * Paged list of design ids for one tag (all shared designs for a null tag), narrowed by the shape
 * filter as it is when the adapter is made. Its last row is always a footer that shows loading
 * progress or a retryable error.
 */
public abstract class TagAdapter extends RecyclerView.Adapter<AppViewHolder> {
    /**
     * Read once at class load and shared by all instances; it is the base of every getItemId.
     */
    private static final long INIT_TIME = System.currentTimeMillis();
    private Context ctx;
    private Handler handler;
    private List<FeedId> keysList;
    private ApiUtil.Service service;
    private String tag;
    /**
     * Read once in the constructor and sent with every page request, including later loadMore
     * pages.
     */
    private String shape;
    /**
     * Page 1 comes from the constructor, so this starts at 1 and loadMore(1) returns at once.
     */
    private long lastPage = 1;
    /**
     * Remembered on failure so the footer's retry asks for the same page.
     */
    private long failedPage;
    /**
     * isEndOfList becomes true after a null or empty page and stops all later loadMore calls;
     * isIdsLoading keeps page requests from overlapping.
     */
    private boolean isEndOfList, isIdsLoading;
    /**
     * 0 means no footer message; otherwise a string resource id passed to setText.
     */
    private int footerMessageId;

    public TagAdapter(Context ctx, String tag) {
        setHasStableIds(true);
        this.ctx = ctx;
        this.tag = tag;
        // Runs the delayed reset on the main thread, where row views may be changed.
        handler = new Handler(Looper.getMainLooper());
        keysList = new ArrayList<>();
        // The last entry is a placeholder for the footer row
        keysList.add(new FeedId("footerDummy"));

        service = ApiUtil.getInstance(ctx).getService();
        shape = ApiUtil.getInstance(ctx).getShapeFilter();
        service.getTagFeed(tag, shape, 1).enqueue(new ApiCallback<List<FeedId>>() {
            @Override
            public void onSuccess(Response<List<FeedId>> response) {
                List<FeedId> data = response.body();
                if (Commons.isNullOrEmpty(data)) {
                    onInitLoadCompleted(0);
                } else {
                    addKeys(data);
                    // Reports how many ids the response held, which can exceed the number addKeys
                    // inserted when some were already present.
                    onInitLoadCompleted(data.size());
                }
            }

            @Override
            public void onFailure(int errorRes) {
                onIssue(errorRes);
            }
        });
    }

    public abstract void onInitLoadCompleted(int size);

    public abstract void onIssue(int errorResId);

    @Override
    public int getItemViewType(int position) {
        // The footer placeholder is never removed, so there is always at least one row and the
        // last one is the footer.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    private void addKeys(List<FeedId> list) {
        // Starts at the footer's index and moves up one per insert: [A, footer] plus [B, C]
        // inserts at 1, then at 2, leaving the footer at 3.
        int insertPos = keysList.size() - 1;
        for (FeedId id : list) {
            // FeedId's equals decides duplicates, so an id already listed is skipped and gets no
            // insert notification.
            if (!keysList.contains(id)) {
                keysList.add(keysList.size() - 1, id);
                notifyItemInserted(insertPos++);
            }
        }
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppViewHolder viewHolder;
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_row_layout, parent, false);
            viewHolder = new FooterViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_row_layout, parent, false);
            viewHolder = new FeedViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder vHolder, int position) {
        if (vHolder.getViewType() == 1) {
            renderFooter((FooterViewHolder) vHolder);
        } else {
            FeedViewHolder holder = (FeedViewHolder) vHolder;
            // Each bind makes a new runnable, so its identity marks this bind alone.
            Runnable runnable = new ResetRunnable(holder);
            // The row keeps its latest bind as tag, so the reset and answers of a bind it has
            // since left (it was reused for another key) leave it alone.
            holder.getLayoutView().setTag(runnable);
            // A design answer arriving within 100 ms removes this callback, so the row goes
            // straight to its filled state without the loading look.
            handler.postDelayed(runnable, 100);
            String key = keysList.get(position).getKey();
            service.getLoveCount(key).enqueue(new ApiCallback<Long>() {
                @Override
                public void onSuccess(Response<Long> response) {
                    if (holder.getLayoutView().getTag() != runnable) return;
                    TextView loveView = holder.getLayoutView().findViewById(R.id.fav_count);
                    loveView.setText(Commons.format(response.body()));
                }
            });
            service.getDesign(key).enqueue(new ApiCallback<DesignData>() {
                @Override
                public void onSuccess(Response<DesignData> response) {
                    if (holder.getLayoutView().getTag() != runnable) return;
                    handler.removeCallbacks(runnable);
                    // Passes the position from bind time, captured by the callback.
                    populateViewHolder(holder, response.body(), position);
                }
            });
        }
    }

    public abstract void populateViewHolder(FeedViewHolder vHolder, DesignData designData, int position);

    public void loadMore(long pageNo) {
        // Ignored after the end of the list, while a page is loading, or for the page last loaded:
        // with lastPage 3, loadMore(3) does nothing.
        if (isEndOfList || isIdsLoading || pageNo == lastPage) return;
        isIdsLoading = true;
        footerMessageId = 0;
        service.getTagFeed(tag, shape, pageNo).enqueue(new ApiCallback<List<FeedId>>() {
            @Override
            public void onSuccess(Response<List<FeedId>> response) {
                // Only success advances lastPage, so after a failure the same page number still
                // passes the guard.
                lastPage = pageNo;
                isIdsLoading = false;
                footerMessageId = 0;
                List<FeedId> data = response.body();
                if (Commons.isNullOrEmpty(data)) {
                    isEndOfList = true;
                } else {
                    addKeys(data);
                }
                // Rebinds the footer so the progress bar gives way; getItemCount() - 1 already
                // counts any ids just inserted.
                notifyItemChanged(getItemCount() - 1);
            }

            @Override
            public void onFailure(int errorRes) {
                // The retry tap in renderFooter reloads this page.
                failedPage = pageNo;
                isIdsLoading = false;
                footerMessageId = errorRes;
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    private void renderFooter(FooterViewHolder footerHolder) {
        // Footer holders can be reused, so all parts are hidden before one is shown; if not
        // loading and no error is stored, the footer stays empty.
        footerHolder.getProgress().setVisibility(View.GONE);
        footerHolder.getFooterMsgLayout().setVisibility(View.GONE);
        footerHolder.getFooterAddLayout().setVisibility(View.GONE);
        if (isIdsLoading) {
            footerHolder.getProgress().setVisibility(View.VISIBLE);
        } else if (footerMessageId > 0) {
            footerHolder.getMessageView().setText(footerMessageId);
            footerHolder.getFooterMsgLayout().setVisibility(View.VISIBLE);
            footerHolder.getFooterMsgLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because loadMore sets isIdsLoading at once, the notify that follows redraws
                    // the footer with its progress bar.
                    loadMore(failedPage);
                    notifyItemChanged(getItemCount() - 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return keysList.size();
    }

    @Override
    public long getItemId(int position) {
        // Derived from the position alone: position 5 always maps to INIT_TIME + 5, whichever key
        // is at that position.
        return INIT_TIME + position;
    }

    private class ResetRunnable implements Runnable {
        private FeedViewHolder holder;

        ResetRunnable(FeedViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            // A row bound again since this bind has a different tag, so this reset leaves it
            // untouched.
            if (holder.getLayoutView().getTag() != this) return;
            View view = holder.getLayoutView();
            AppVizView audioVizView = view.findViewById(R.id.row_item_viz_view);
            View loveLayout = view.findViewById(R.id.fav_count_layout);
            TextView usernameView = view.findViewById(R.id.username);
            View proView = view.findViewById(R.id.pro_tag);
            View freeWallpaperView = view.findViewById(R.id.free_on_video_tag);

            // Loading state: placeholder username text, with the visualizer, love count and both
            // tags hidden but still taking up space.
            usernameView.setText(ctx.getString(R.string.loading_progress));
            loveLayout.setVisibility(View.INVISIBLE);
            audioVizView.setVisibility(View.INVISIBLE);
            freeWallpaperView.setVisibility(View.INVISIBLE);
            proView.setVisibility(View.INVISIBLE);
        }
    }
}
