/*
 * Shows the designs the user has loved in a pull-to-refresh list that loads further pages as the
 * user scrolls. initViews rebuilds the RecyclerView's LovedAdapter and its endless scroll listener
 * on every refresh, and the listener hands the row id to continue from to the adapter's loadMore.
 * The adapter binds each row, marking designs that need a newer app, are pro, or can be unlocked
 * by a rewarded video. It reports its first load or an error through FeedHandler, which stops the
 * spinner and chooses between the list, the empty layout and the error layout.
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

import com.google.android.material.tabs.TabLayout;
import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.VizPreviewActivity;
import com.ixtevan.muviz.activity.adapter.FeedViewHolder;
import com.ixtevan.muviz.activity.adapter.LovedAdapter;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.RewardedAdUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.AppVizView;
import com.ixtevan.muviz.view.EndlessRecyclerOnScrollListener;

import java.lang.ref.WeakReference;

public class FavouriteFragment extends IUserChildFragment {
    /**
     * Message codes for FeedHandler; any other value is taken as a string resource id passed by
     * onIssue.
     */
    private static final int DATA_AVAILABLE = 1;
    private static final int NO_DATA = 2;

    private Context ctx;
    private SwipeRefreshLayout refreshLayout;
    private LovedAdapter mAdapter;
    private Handler feedHandler;
    private EndlessRecyclerOnScrollListener scrollListener;
    private Settings settings;
    private final int PREVIEW_REQUEST_CODE = 1;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ctx = getContext();
        this.settings = new Settings(ctx);
        // Built on the thread running onCreate, so messages are handled on that thread's looper,
        // where views may be changed.
        this.feedHandler = new FeedHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favourite, container, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.no_favourite_layout_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty layout's button selects the first tab of the hosting activity's
                // TabLayout, which must have a tab at index 0.
                TabLayout.Tab tab = ((TabLayout) getActivity().findViewById(R.id.tabs)).getTabAt(0);
                tab.select();
            }
        });

        refreshLayout = getView().findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.accent, R.color.primary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initViews();
            }
        });
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reloading, so each time the flag is set causes one reload when the
        // fragment resumes.
        if(settings.getBool("FAVOURITE_TOUCHED")){
            settings.setBool("FAVOURITE_TOUCHED", false);
            initViews();
        }
    }

    @Override
    protected void initViews() {
        // There is no server sync step here; each call discards the old adapter and loads from the
        // start, and getView() is used unchecked, so this must only run while the view exists.
        recyclerView = getView().findViewById(R.id.viz_list_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));

        // specify an adapter
        mAdapter = new LovedAdapter(ctx) {
            @Override
            public void populateViewHolder(final FeedViewHolder holder, final DesignData loveBean, int position) {
                if(loveBean != null){
                    // Every view below has its state set on each bind, because holders are
                    // recycled between designs.
                    View layoutView = holder.getLayoutView();
                    AppVizView appVizView = layoutView.findViewById(R.id.row_item_viz_view);
                    TextView statsTxtView = layoutView.findViewById(R.id.fav_count);
                    TextView userNameText = layoutView.findViewById(R.id.username);
                    View proView = layoutView.findViewById(R.id.pro_tag);
                    View updateView = layoutView.findViewById(R.id.update_layout);
                    View freeOnVideoTag = layoutView.findViewById(R.id.free_on_video_tag);
                    View statsLayoutView = layoutView.findViewById(R.id.fav_count_layout);
                    View circleNavView = layoutView.findViewById(R.id.nav_home);

                    appVizView.refresh(loveBean.getRenderData());
                    statsTxtView.setText(Commons.format(loveBean.getLoves()));
                    statsLayoutView.setVisibility(View.VISIBLE);
                    userNameText.setText(loveBean.getName());

                    // A getCompatFrom of 128 shows the update overlay, hides the preview and sends
                    // a tap to the store listing; 127 and below render the design normally.
                    if (loveBean.getCompatFrom() > 127L ) {
                        //Incompatible!!!
                        updateView.setVisibility(View.VISIBLE);
                        appVizView.setVisibility(View.INVISIBLE);
                        layoutView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Commons.openAppOnStore(ctx);
                            }
                        });

                    }else{
                        updateView.setVisibility(View.INVISIBLE);
                        // A row last bound to a design needing an update has an invisible preview,
                        // so reusing it for a compatible design fades the preview in.
                        if(appVizView.getVisibility() != View.VISIBLE){
                            appVizView.setVisibility(View.VISIBLE);
                            Animation ani = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
                            appVizView.startAnimation(ani);
                        }

                        holder.getLayoutView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPreviewActivity(loveBean);
                            }
                        });
                    }

                    // Tags show only for compatible pro designs: the free-on-video tag when
                    // RewardedAdUtil has an ad for its render data, otherwise the pro tag; both
                    // are reset first.
                    if(Commons.isPro(loveBean, ctx) && loveBean.getCompatFrom() <= 127L){
                        proView.setVisibility(View.INVISIBLE);
                        freeOnVideoTag.setVisibility(View.INVISIBLE);
                        if (RewardedAdUtil.getInstance().hasAd(loveBean.getRenderData())) {
                            freeOnVideoTag.setVisibility(View.VISIBLE);
                        }else{
                            proView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        proView.setVisibility(View.INVISIBLE);
                        freeOnVideoTag.setVisibility(View.INVISIBLE);
                    }

                    if (Commons.isCircularDesignForFeed(loveBean.getRenderData(), settings)) {
                        circleNavView.setVisibility(View.VISIBLE);
                    }else{
                        circleNavView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onIssue(int errorResId) {
                // The error's string resource id becomes the message code, shown only while the
                // spinner is still on.
                feedHandler.sendEmptyMessage(errorResId);
            }

            @Override
            public void onInitLoadCompleted(int size) {
                // Example: a first page of 0 items shows the empty layout; any positive size shows
                // the list.
                if (size <= 0) {
                    feedHandler.sendEmptyMessage(NO_DATA);
                } else {
                    feedHandler.sendEmptyMessage(DATA_AVAILABLE);
                }
            }
        };
        // The previous listener is removed before the new one is added, so repeated refreshes
        // leave a single listener, and it calls loadMore on the current adapter.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(long startRowId) {
                mAdapter.loadMore(startRowId);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Turned off by FeedHandler once the adapter reports its first load or an error.
        refreshLayout.setRefreshing(true);

        // Both placeholders stay hidden until the adapter's first report picks which view to show.
        getView().findViewById(R.id.no_favourite_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.no_internet_layout).setVisibility(View.GONE);

        recyclerView.setAdapter(mAdapter);
    }

    private void openPreviewActivity(DesignData loveBean) {
        // The design object itself is passed as wrapperObj, with no update key.
        Intent intent = new Intent(ctx, VizPreviewActivity.class);
        intent.putExtra("wrapperObj", loveBean);
        startActivityForResult(intent, PREVIEW_REQUEST_CODE);
    }

    @Override
    public void scrollToTop() {
        if (getView() == null)
            return;

        final RecyclerView listView = getView().findViewById(R.id.viz_list_view);
        // An empty list, or one with no adapter yet, is left as it is.
        if (listView.getAdapter() != null && listView.getAdapter().getItemCount() > 0) {
            // From row 40 the list jumps to 5, then the posted smooth scroll glides to 0, so the
            // animation covers at most five rows.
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
     * Static with a weak reference, so queued messages don't keep a finished fragment alive;
     * messages for a collected fragment or one without a view are dropped.
     */
    private static class FeedHandler extends Handler {

        private final WeakReference<FavouriteFragment> fragment;

        public FeedHandler(FavouriteFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final FavouriteFragment fragment = this.fragment.get();
            super.handleMessage(msg);
            if (fragment != null && fragment.getView() != null) {
                if (msg.what == DATA_AVAILABLE) {
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.getView().findViewById(R.id.viz_list_view).setVisibility(View.VISIBLE);
                    // rows went in above the footer: show the first page from its top
                    ((RecyclerView) fragment.getView().findViewById(R.id.viz_list_view)).scrollToPosition(0);
                    fragment.getView().findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_favourite_layout).setVisibility(View.GONE);
                } else if(msg.what == NO_DATA){
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.getView().findViewById(R.id.viz_list_view).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_favourite_layout).setVisibility(View.VISIBLE);
                }else if (fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.getView().findViewById(R.id.viz_list_view).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_favourite_layout).setVisibility(View.GONE);
                    ((TextView) fragment.getView().findViewById(R.id.no_internet_message)).setText(fragment.getString(msg.what));
                    fragment.getView().findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
