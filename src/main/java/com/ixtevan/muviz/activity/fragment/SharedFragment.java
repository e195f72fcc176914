/*
 * Lists the signed-in user's shared designs in a pull-to-refresh RecyclerView and pages in more
 * rows as the list scrolls. onActivityCreated wires the refresh gesture and makes the first
 * initViews call; each initViews call builds a fresh SharedAdapter and scroll listener, starts the
 * spinner and hides both placeholder layouts. The adapter's callbacks post DATA_AVAILABLE, NO_DATA
 * or an error string resource id to FeedHandler, which switches the view between the list, the
 * empty layout and the error layout. Tapping a row opens the preview, or the store page for
 * designs marked as needing a newer app.
 */
package com.ixtevan.muviz.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.VizPreviewActivity;
import com.ixtevan.muviz.activity.adapter.FeedViewHolder;
import com.ixtevan.muviz.activity.adapter.SharedAdapter;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.RewardedAdUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.AppVizView;
import com.ixtevan.muviz.view.EndlessRecyclerOnScrollListener;

import java.lang.ref.WeakReference;

/**
 * Tab listing the designs the signed-in user has shared, paged in like the Favourites tab. It is
 * there only while signed in with Google.
 */
public class SharedFragment extends IUserChildFragment {
    /**
     * Message codes for FeedHandler; error messages instead carry a string resource id in what, so
     * an error id must differ from 1 and 2 to reach the error branch.
     */
    private static final int DATA_AVAILABLE = 1;
    private static final int NO_DATA = 2;

    /**
     * Captured once in onCreate; used for the layout manager, the adapter, animations and intents.
     */
    private Context ctx;
    private SwipeRefreshLayout refreshLayout;
    private SharedAdapter mAdapter;
    private Handler feedHandler;
    /**
     * Kept so that initViews can remove the previous listener before adding a new one; otherwise
     * each refresh would stack another listener, and every stacked listener would call loadMore.
     */
    private EndlessRecyclerOnScrollListener scrollListener;
    private Settings settings;
    /**
     * Request code passed along when the preview activity is started.
     */
    private final int PREVIEW_REQUEST_CODE = 1;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ctx = getContext();
        this.settings = new Settings(ctx);
        // Created here, before any initViews call, because the adapter's callbacks post to it; it
        // is bound to the thread running onCreate, so the view updates run there too.
        this.feedHandler = new FeedHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shared, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getView() already holds the inflated
        // layout.
        refreshLayout = getView().findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.accent, R.color.primary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh rebuilds the whole list from the first page.
                initViews();
            }
        });
        initViews();
    }

    @Override
    protected void initViews() {
        // Every call gives the list a new layout manager, so a reload does not keep the old scroll
        // position or paging state.
        recyclerView = (RecyclerView) getView().findViewById(R.id.viz_list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));

        // The signed-in user's own shares.
        mAdapter = new SharedAdapter(ctx, settings.getStr("USER_ID")) {
            // Rows are recycled, so every branch sets each tag's visibility explicitly; a tag
            // shown for one design would otherwise linger on a later design bound to the same row.
            @Override
            public void populateViewHolder(final FeedViewHolder holder, final DesignData sharedBean, int position) {
                if (sharedBean != null) {
                    View layoutView = holder.getLayoutView();
                    AppVizView appVizView = layoutView.findViewById(R.id.row_item_viz_view);
                    TextView statsTxtView = layoutView.findViewById(R.id.fav_count);
                    TextView userNameText = layoutView.findViewById(R.id.username);
                    View proView = layoutView.findViewById(R.id.pro_tag);
                    View updateView = layoutView.findViewById(R.id.update_layout);
                    View freeOnVideoTag = layoutView.findViewById(R.id.free_on_video_tag);
                    View statsLayoutView = layoutView.findViewById(R.id.fav_count_layout);
                    View circleNavView = layoutView.findViewById(R.id.nav_home);

                    appVizView.refresh(sharedBean.getRenderData());
                    // The love count goes through Commons.format before it is shown.
                    statsTxtView.setText(Commons.format(sharedBean.getLoves()));
                    statsLayoutView.setVisibility(View.VISIBLE);
                    userNameText.setText(sharedBean.getName());

                    // Designs needing a newer app open the store page instead of the preview.
                    if (sharedBean.getCompatFrom() > 127L) {
                        updateView.setVisibility(View.VISIBLE);
                        appVizView.setVisibility(View.INVISIBLE);
                        layoutView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Commons.openAppOnStore(ctx);
                            }
                        });
                    } else {
                        updateView.setVisibility(View.INVISIBLE);
                        // The fade runs only when the view was hidden, for example a recycled row
                        // that last showed the update layout, so rebinding a visible row does not
                        // make it flicker.
                        if (appVizView.getVisibility() != View.VISIBLE) {
                            appVizView.setVisibility(View.VISIBLE);
                            Animation ani = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
                            appVizView.startAnimation(ani);
                        }
                        layoutView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPreviewActivity(sharedBean);
                            }
                        });
                    }

                    // Only pro designs the app can open get a tag: the free-on-video tag when a
                    // rewarded ad exists for that render data, otherwise the pro tag. For example,
                    // a pro design with compatFrom 100 and an ad shows only the free-on-video tag,
                    // and one with compatFrom 200 shows neither tag.
                    if (Commons.isPro(sharedBean, ctx) && sharedBean.getCompatFrom() <= 127L) {
                        proView.setVisibility(View.INVISIBLE);
                        freeOnVideoTag.setVisibility(View.INVISIBLE);
                        if (RewardedAdUtil.getInstance().hasAd(sharedBean.getRenderData())) {
                            freeOnVideoTag.setVisibility(View.VISIBLE);
                        } else {
                            proView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        proView.setVisibility(View.INVISIBLE);
                        freeOnVideoTag.setVisibility(View.INVISIBLE);
                    }

                    if (Commons.isCircularDesignForFeed(sharedBean.getRenderData(), settings)) {
                        circleNavView.setVisibility(View.VISIBLE);
                    } else {
                        // GONE rather than INVISIBLE, so the hidden view also frees its space in
                        // the row.
                        circleNavView.setVisibility(View.GONE);
                    }
                }
            }

            // The error id becomes the message's what, and FeedHandler uses it as the text shown
            // in the error layout.
            @Override
            public void onIssue(int errorResId) {
                feedHandler.sendEmptyMessage(errorResId);
            }

            @Override
            public void onInitLoadCompleted(int size) {
                // A size of zero or less counts as an empty feed and shows the empty layout.
                if (size <= 0) {
                    feedHandler.sendEmptyMessage(NO_DATA);
                } else {
                    feedHandler.sendEmptyMessage(DATA_AVAILABLE);
                }
            }
        };
        // The old listener is removed first, because the listener built next replaces it and
        // captures the new layout manager.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(long currentPage) {
                // Asks the current adapter for the next page; mAdapter is read when the scroll
                // happens, so the page goes to the adapter that is set now.
                mAdapter.loadMore(currentPage);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The handler's error branch acts only while refreshing, so a failed later page leaves
        // the list in place and shows in the footer.
        refreshLayout.setRefreshing(true);

        // Both placeholders are hidden, so while loading only the spinner shows until FeedHandler
        // picks a layout.
        getView().findViewById(R.id.no_shared_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.no_internet_layout).setVisibility(View.GONE);

        recyclerView.setAdapter(mAdapter);
    }

    private void openPreviewActivity(DesignData sharedBean) {
        // The whole DesignData goes as the "wrapperObj" extra, which works because the class is
        // Serializable.
        Intent intent = new Intent(ctx, VizPreviewActivity.class);
        intent.putExtra("wrapperObj", sharedBean);
        startActivityForResult(intent, PREVIEW_REQUEST_CODE);
    }

    /**
     * Jumps straight to row 5 when the first visible row is further down, then smooth-scrolls to
     * 0, so the animation covers at most a few rows. Example: first visible 40 jumps to 5, then
     * animates to 0; first visible 3 only animates. Posting the smooth scroll lets the jump lay
     * out first.
     */
    @Override
    public void scrollToTop() {
        // Called from UserFragment, possibly before the view exists or after it is destroyed.
        if (getView() == null)
            return;

        final RecyclerView listView = (RecyclerView) getView().findViewById(R.id.viz_list_view);
        if (listView.getAdapter() != null && listView.getAdapter().getItemCount() > 0) {
            if (((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition() > 5) {
                listView.scrollToPosition(5);
            }
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep a destroyed fragment alive.
     */
    private static class FeedHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a destroyed fragment in memory.
         */
        private final WeakReference<SharedFragment> fragment;

        public FeedHandler(SharedFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final SharedFragment fragment = this.fragment.get();
            super.handleMessage(msg);
            // Messages arriving after the fragment is collected or its view is destroyed are
            // dropped.
            if (fragment != null && fragment.getView() != null) {
                // Data arrived: stop the spinner, show the list and hide both placeholders.
                if (msg.what == DATA_AVAILABLE) {
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.getView().findViewById(R.id.viz_list_view).setVisibility(View.VISIBLE);
                    // rows went in above the footer: show the first page from its top
                    ((RecyclerView) fragment.getView().findViewById(R.id.viz_list_view)).scrollToPosition(0);
                    fragment.getView().findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_shared_layout).setVisibility(View.GONE);
                } else if (msg.what == NO_DATA) {
                    // Empty feed: stop the spinner and show the empty layout in place of the list.
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.getView().findViewById(R.id.viz_list_view).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_shared_layout).setVisibility(View.VISIBLE);
                } else if (fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.getView().findViewById(R.id.viz_list_view).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_shared_layout).setVisibility(View.GONE);
                    ((TextView) fragment.getView().findViewById(R.id.no_internet_message)).setText(fragment.getString(msg.what));
                    fragment.getView().findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
