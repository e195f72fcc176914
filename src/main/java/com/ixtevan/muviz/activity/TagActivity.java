/*
 * Shows a scrolling feed of designs for the tag passed in the launching intent, with
 * pull-to-refresh and endless loading. Each refresh rebuilds the adapter and the scroll listener.
 * The adapter reports its first load or a failure through callbacks that post message codes to a
 * handler. On the main thread, that handler switches the screen between the list, an empty-result
 * layout and an error layout. populateFeedRow fills each row with either an update prompt or a
 * live preview, a pro or free-on-video badge, the love count and name, and a tap action that opens
 * the store or the preview screen.
 */
package com.ixtevan.muviz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.adapter.FeedViewHolder;
import com.ixtevan.muviz.activity.adapter.TagAdapter;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.RewardedAdUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.AppVizView;
import com.ixtevan.muviz.view.EndlessRecyclerOnScrollListener;

import java.lang.ref.WeakReference;

public class TagActivity extends AppActivity {

    private TagAdapter mAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Context ctx;
    /**
     * Handler message codes. They share one int space with the error string ids that onIssue
     * sends.
     */
    private static final int DATA_AVAILABLE = 1;
    private static final int NO_DATA = 2;
    /**
     * Created in onCreate, so it is bound to the main thread's looper. Adapter callbacks reach the
     * views only through it.
     */
    private Handler handler;
    private EndlessRecyclerOnScrollListener scrollListener;
    private Settings settings;
    /**
     * Read from the intent extra "tag". It keys the adapter and titles the action bar with a
     * leading #, so "music" shows as "#music".
     */
    private String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        ctx = getApplicationContext();
        settings = new Settings(ctx);
        handler = new FeedHandler(this);
        tag = getIntent().getStringExtra("tag");
        // Top padding equal to the status bar height keeps the content from sitting under the
        // status bar.
        findViewById(R.id.activity_parent_layout)
                .setPadding(0, Commons.getStatusBarHeight(ctx), 0, 0);
        ((TextView) findViewById(R.id.action_bar_title)).setText("#".concat(tag));
        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.accent, R.color.primary);
        // A swipe rebuilds the whole list from scratch rather than reloading the existing adapter.
        refreshLayout.setOnRefreshListener(() -> TagActivity.this.initViews());
        initViews();
    }

    /**
     * Starts a fresh load with a new layout manager, adapter and scroll listener each time. It
     * then shows the spinner and hides every result layout until the handler gets a message.
     * Called from onCreate and on every swipe-to-refresh.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.viz_list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        mAdapter = new TagAdapter(ctx, tag) {
            @Override
            public void populateViewHolder(final FeedViewHolder viewHolder, final DesignData bean,
                                           int position) {
                // Rows are drawn by the shared static method, with this activity as the one that
                // opens the preview.
                populateFeedRow(TagActivity.this, settings, viewHolder, bean);
            }

            @Override
            public void onIssue(int errorResId) {
                // The string resource id becomes the message code, so it has to be other than 1
                // or 2; those two would be read as DATA_AVAILABLE or NO_DATA.
                handler.sendEmptyMessage(errorResId);
            }

            @Override
            public void onInitLoadCompleted(int itemCount) {
                // A count of zero or less counts as empty. For example, 0 shows the empty layout
                // and 1 shows the list.
                if (itemCount <= 0) {
                    handler.sendEmptyMessage(NO_DATA);
                } else {
                    handler.sendEmptyMessage(DATA_AVAILABLE);
                }
            }
        };

        // Removing the previous listener first stops refreshes from stacking listeners. Because
        // onLoadMore reads the mAdapter field, each stale listener would make the new adapter load
        // more again on the same scroll.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerOnScrollListener(
                (LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(long itemsCount) {
                // The count from the scroll listener is passed to the adapter unchanged.
                mAdapter.loadMore(itemsCount);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The list and both message layouts stay hidden until a handler message picks which one to
        // show.
        refreshLayout.setRefreshing(true);
        findViewById(R.id.viz_list_view).setVisibility(View.GONE);
        findViewById(R.id.no_shared_layout).setVisibility(View.GONE);
        findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Draws a feed row of the design; a tap opens its preview from the given activity. Home's
     * designs tab draws its rows with this too.
     */
    public static void populateFeedRow(final Activity activity, Settings settings,
                                       final FeedViewHolder viewHolder, final DesignData bean) {
        // A null bean leaves the row exactly as it was.
        if (bean != null) {
            final View layoutView = viewHolder.getLayoutView();
            final AppVizView vizView = layoutView.findViewById(R.id.row_item_viz_view);
            final TextView favCountTxt = layoutView.findViewById(R.id.fav_count);
            final TextView usernameTxt = layoutView.findViewById(R.id.username);
            final View indicatorPro = layoutView.findViewById(R.id.pro_tag);
            final View indicatorUpdate = layoutView.findViewById(R.id.update_layout);
            final View indicatorFreeOnVideo = layoutView.findViewById(R.id.free_on_video_tag);
            final View favCountLayout = layoutView.findViewById(R.id.fav_count_layout);
            final View navHome = layoutView.findViewById(R.id.nav_home);
            vizView.refresh(bean.getRenderData());
            favCountTxt.setText(Commons.format(bean.getLoves()));
            favCountLayout.setVisibility(View.VISIBLE);
            usernameTxt.setText(bean.getName());
            // Designs needing a newer app version than 127 prompt for an update
            if (bean.getCompatFrom() > 127L) {
                // INVISIBLE rather than GONE keeps the preview's space, so update rows keep the
                // same layout.
                indicatorUpdate.setVisibility(View.VISIBLE);
                vizView.setVisibility(View.INVISIBLE);
                layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Commons.openAppOnStore(activity);
                    }
                });
            } else {
                indicatorUpdate.setVisibility(View.INVISIBLE);
                // Only a row recycled from an update row has a hidden preview. Only then is it
                // shown again with a fade, so ordinary rebinding does not flash.
                if (vizView.getVisibility() != View.VISIBLE) {
                    vizView.setVisibility(View.VISIBLE);
                    vizView.startAnimation
                            (AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                }
                viewHolder.getLayoutView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreviewActivity(activity, bean);
                    }
                });
            }
            // Badges apply only to compatible pro designs. Both are hidden first and then exactly
            // one is shown: free-on-video when a rewarded ad exists for the design, otherwise pro.
            // For example, a pro design with compatFrom 127 and an ad shows free-on-video, while
            // one with compatFrom 128 shows neither.
            if (Commons.isPro(bean, activity) && (bean.getCompatFrom() <= 127L)) {
                indicatorFreeOnVideo.setVisibility(View.INVISIBLE);
                indicatorPro.setVisibility(View.INVISIBLE);
                if (RewardedAdUtil.getInstance().hasAd(bean.getRenderData())) {
                    indicatorFreeOnVideo.setVisibility(View.VISIBLE);
                } else {
                    indicatorPro.setVisibility(View.VISIBLE);
                }
            } else {
                // Every branch sets each badge explicitly, because recycled rows would otherwise
                // keep the previous design's badges.
                indicatorPro.setVisibility(View.INVISIBLE);
                indicatorFreeOnVideo.setVisibility(View.INVISIBLE);
            }
            if (Commons.isCircularDesignForFeed(bean.getRenderData(), settings)) {
                navHome.setVisibility(View.VISIBLE);
            } else {
                navHome.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the whole design under "wrapperObj", the same key UserActivity reads its design from.
     */
    private static void openPreviewActivity(Activity activity, DesignData data) {
        Intent intent = new Intent(activity, VizPreviewActivity.class);
        intent.putExtra("wrapperObj", data);
        activity.startActivity(intent);
    }

    /**
     * Takes a View so it can serve as a click handler. The view itself is ignored.
     */
    public void finishActivity(View view) {
        finish();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Once the activity is collected, messages are dropped.
     */
    private static class FeedHandler extends Handler {

        private final WeakReference<TagActivity> activity;

        public FeedHandler(TagActivity activity) {
            this.activity = new WeakReference<TagActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final TagActivity activity = this.activity.get();
            super.handleMessage(msg);
            if (activity != null) {
                if (msg.what == DATA_AVAILABLE) {
                    activity.refreshLayout.setRefreshing(false);
                    activity.findViewById(R.id.viz_list_view).setVisibility(View.VISIBLE);
                    // Scrolls to the top so a refreshed list starts at its first item.
                    activity.recyclerView.scrollToPosition(0);
                    activity.findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    activity.findViewById(R.id.no_shared_layout).setVisibility(View.GONE);
                } else if (msg.what == NO_DATA) {
                    activity.refreshLayout.setRefreshing(false);
                    activity.findViewById(R.id.viz_list_view).setVisibility(View.GONE);
                    activity.findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    activity.findViewById(R.id.no_shared_layout).setVisibility(View.VISIBLE);
                } else if (activity.refreshLayout.isRefreshing()) {
                    // Any other message is a string resource id describing the problem
                    activity.refreshLayout.setRefreshing(false);
                    // Errors are shown only while the spinner runs, that is, during a first load.
                    // DATA_AVAILABLE stops the spinner, so a later failure while loading more
                    // leaves the visible list in place.
                    activity.findViewById(R.id.viz_list_view).setVisibility(View.GONE);
                    activity.findViewById(R.id.no_shared_layout).setVisibility(View.GONE);
                    ((TextView) activity.findViewById(R.id.no_internet_message))
                            .setText(activity.getString(msg.what));
                    activity.findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
