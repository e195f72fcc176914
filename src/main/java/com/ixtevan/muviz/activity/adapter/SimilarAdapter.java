/*
 * Shows a growing, paged list of designs similar to one design, ending in a footer row. The
 * constructor requests page 1 of ids at once, and later pages come through loadMore; each answer's
 * new ids go in just before the footer through addKeys. Subclass hooks report the first load
 * (onInitLoadCompleted, onIssue) and fill each row (populateViewHolder). Binding a row starts two
 * requests for its key, one for the love count and one for the design, plus a delayed reset that
 * shows a loading state. The loading flag, failed page and footer message are shared by loadMore,
 * its callbacks and renderFooter, which draws the footer from them.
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

public abstract class SimilarAdapter extends RecyclerView.Adapter<AppViewHolder> {
    /**
     * Set once when the class loads and shared by every instance; getItemId adds the position to
     * it.
     */
    private static final long INIT_TIME = System.currentTimeMillis();
    private Context ctx;
    private Handler handler;
    private List<FeedId> keysList;
    private ApiUtil.Service service;
    private String designId;
    /**
     * Highest page fetched so far; the constructor fetches page 1, so it starts at 1 and
     * loadMore(1) is ignored.
     */
    private long lastPage = 1;
    /**
     * Page whose request failed last; a tap on the footer message requests it again.
     */
    private long failedPage;
    /**
     * isEndOfList turns true once a page comes back null or empty, and from then on loadMore does
     * nothing; isIdsLoading blocks overlapping page requests.
     */
    private boolean isEndOfList, isIdsLoading;
    /**
     * String resource id of the last page error, or 0 when the footer shows no message.
     */
    private int footerMessageId;

    public SimilarAdapter(Context ctx, String designId) {
        setHasStableIds(true);
        this.ctx = ctx;
        this.designId = designId;
        // Main-looper handler, so the delayed reset changes row views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        keysList = new ArrayList<>();
        // The last entry is a placeholder for the footer row
        keysList.add(new FeedId("footerDummy"));
        service = ApiUtil.getInstance(ctx).getService();
        service.getSimilarFeed(designId, 1).enqueue(new ApiCallback<List<FeedId>>() {
            @Override
            public void onSuccess(Response<List<FeedId>> response) {
                List<FeedId> data = response.body();
                if (Commons.isNullOrEmpty(data)) {
                    onInitLoadCompleted(0);
                } else {
                    addKeys(data);
                    // The reported size is the response's count, including any ids addKeys skipped
                    // as duplicates.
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
        // The placeholder is added first and nothing here removes it, so the count is at least 1
        // and the last position is always the footer.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    private void addKeys(List<FeedId> list) {
        // New ids go just before the footer: with [A, footer], insertPos is 1; adding B gives [A,
        // B, footer] and notifies 1, and adding C then notifies 2.
        int insertPos = keysList.size() - 1;
        for (FeedId id : list) {
            // contains uses FeedId's equals, so an id repeated within a page or across pages is
            // added only once.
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
            Runnable runnable = new ResetRunnable(holder);
            // The row keeps its latest bind as tag, so the reset and answers of a bind it has
            // since left (it was reused for another key) leave it alone.
            holder.getLayoutView().setTag(runnable);
            // If the design answer arrives within 100 ms, the removeCallbacks below cancels this
            // reset and the row never shows its loading state.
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
                    // position is the one bound here, not looked up again when the answer arrives.
                    populateViewHolder(holder, response.body(), position);
                }
            });
        }
    }

    public abstract void populateViewHolder(FeedViewHolder vHolder, DesignData designData, int position);

    public void loadMore(long pageNo) {
        // With lastPage 2, loadMore(2) is ignored while loadMore(3) sends a request, unless one is
        // already in flight or the list has ended.
        if (isEndOfList || isIdsLoading || pageNo == lastPage) return;
        isIdsLoading = true;
        footerMessageId = 0;
        service.getSimilarFeed(designId, pageNo).enqueue(new ApiCallback<List<FeedId>>() {
            @Override
            public void onSuccess(Response<List<FeedId>> response) {
                // lastPage only moves on success, so a failed page can be requested again.
                lastPage = pageNo;
                isIdsLoading = false;
                footerMessageId = 0;
                List<FeedId> data = response.body();
                if (Commons.isNullOrEmpty(data)) {
                    isEndOfList = true;
                } else {
                    addKeys(data);
                }
                // Redraws the footer to drop its progress bar; after insertions, getItemCount() -
                // 1 is the footer's new position.
                notifyItemChanged(getItemCount() - 1);
            }

            @Override
            public void onFailure(int errorRes) {
                failedPage = pageNo;
                isIdsLoading = false;
                footerMessageId = errorRes;
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    private void renderFooter(FooterViewHolder footerHolder) {
        // All three parts are hidden first because footer holders are reused; at the end of the
        // list, or with no load or error, nothing stays visible.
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
                    // loadMore sets isIdsLoading before the request answers, so the redraw on the
                    // next line shows progress instead of the message.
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
        // The id depends only on the position: position 3 gets INIT_TIME + 3, whatever key sits
        // there.
        return INIT_TIME + position;
    }

    private class ResetRunnable implements Runnable {
        private FeedViewHolder holder;

        ResetRunnable(FeedViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            // Skips the reset when the row has since been bound again.
            if (holder.getLayoutView().getTag() != this) return;
            View view = holder.getLayoutView();
            AppVizView audioVizView = view.findViewById(R.id.row_item_viz_view);
            View loveLayout = view.findViewById(R.id.fav_count_layout);
            TextView usernameView = view.findViewById(R.id.username);
            View proView = view.findViewById(R.id.pro_tag);
            View freeWallpaperView = view.findViewById(R.id.free_on_video_tag);

            usernameView.setText(ctx.getString(R.string.loading_progress));
            loveLayout.setVisibility(View.INVISIBLE);
            audioVizView.setVisibility(View.INVISIBLE);
            freeWallpaperView.setVisibility(View.INVISIBLE);
            proView.setVisibility(View.INVISIBLE);
        }
    }
}
