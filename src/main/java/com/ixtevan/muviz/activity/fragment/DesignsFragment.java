package com.ixtevan.muviz.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.TagActivity;
import com.ixtevan.muviz.activity.adapter.FeedViewHolder;
import com.ixtevan.muviz.activity.adapter.TagAdapter;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.EndlessRecyclerOnScrollListener;

/**
 * Home's first tab: the designs shared by users, newest first, narrowed by the shape filter: the
 * tag feed with no tag, with pull-to-refresh and paged loading, its rows drawn as TagActivity's.
 */
public class DesignsFragment extends Fragment {
    private static final int DATA_AVAILABLE = 1;
    private static final int NO_DATA = 2;

    private Activity activity;
    private Settings settings;
    private SwipeRefreshLayout refreshLayout;
    private TagAdapter mAdapter;
    private EndlessRecyclerOnScrollListener scrollListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        settings = new Settings(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feed_list_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = getView().findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.accent, R.color.primary);
        refreshLayout.setOnRefreshListener(this::initViews);
        initViews();
    }

    /**
     * Loads the list again from its first page, with the shape filter as it is now.
     */
    public void initViews() {
        if (getView() == null)
            return;
        RecyclerView recyclerView = getView().findViewById(R.id.viz_list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new TagAdapter(activity, null) {
            @Override
            public void populateViewHolder(FeedViewHolder vHolder, DesignData designData, int position) {
                TagActivity.populateFeedRow(activity, settings, vHolder, designData);
            }

            @Override
            public void onIssue(int errorResId) {
                show(errorResId);
            }

            @Override
            public void onInitLoadCompleted(int size) {
                show(size <= 0 ? NO_DATA : DATA_AVAILABLE);
            }
        };
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(long pageNo) {
                mAdapter.loadMore(pageNo);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        show(0);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * 0 while loading (the spinner alone), then the list, the empty state or a problem (a string
     * resource id). A problem reported after the first page, with the list shown, leaves it.
     */
    private void show(int state) {
        View view = getView();
        if (view == null || (state > NO_DATA && !refreshLayout.isRefreshing()))
            return;
        refreshLayout.setRefreshing(state == 0);
        RecyclerView recyclerView = view.findViewById(R.id.viz_list_view);
        recyclerView.setVisibility(state == DATA_AVAILABLE ? View.VISIBLE : View.GONE);
        // rows went in above the footer: show the first page from its top
        if (state == DATA_AVAILABLE)
            recyclerView.scrollToPosition(0);
        view.findViewById(R.id.no_shared_layout).setVisibility(state == NO_DATA ? View.VISIBLE : View.GONE);
        if (state > NO_DATA)
            ((TextView) view.findViewById(R.id.no_internet_message)).setText(state);
        view.findViewById(R.id.no_internet_layout).setVisibility(state > NO_DATA ? View.VISIBLE : View.GONE);
    }
}
