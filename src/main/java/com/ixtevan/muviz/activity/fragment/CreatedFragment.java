/*
 * Shows the user's own visualizer creations in a pull-to-refresh list backed by the local
 * database, and reconciles that database with the server before each load. initViews picks the
 * server step. With Google auth it uploads local creations selected by the stored last sync time
 * and stores what the server returns. Otherwise it downloads the server creations once and then
 * asks the server to delete them. Every path, success or failure, ends in loadList, which binds a
 * fresh CreationAdapter whose first load or error reaches FeedHandler; the handler stops the
 * spinner and picks which of the list, empty and error layouts is visible.
 */
package com.ixtevan.muviz.activity.fragment;

import android.app.Activity;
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
import com.ixtevan.muviz.activity.EditVizActivity;
import com.ixtevan.muviz.activity.VizPreviewActivity;
import com.ixtevan.muviz.activity.adapter.CreationAdapter;
import com.ixtevan.muviz.activity.adapter.CreationViewHolder;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.util.ApiCallback;
import com.ixtevan.muviz.util.ApiUtil;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.DatabaseUtil;
import com.ixtevan.muviz.util.Settings;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CreatedFragment extends IUserChildFragment {
    /**
     * Message codes sent to FeedHandler; any other what value it receives is treated as a string
     * resource id coming from onIssue.
     */
    private static final int DATA_AVAILABLE = 1;
    private static final int NO_DATA = 2;

    private Context ctx;
    /**
     * Request codes for the two activities started here; onActivityResult does not compare them,
     * so a result from either is handled the same way.
     */
    private final int ADD_REQUEST_CODE = 1;
    private final int PREVIEW_REQUEST_CODE = 2;
    private SwipeRefreshLayout refreshLayout;
    private CreationAdapter mAdapter;
    private Handler feedHandler;
    private DatabaseUtil dbUtil;
    private ApiUtil.Service service;
    /**
     * Kept so a new refresh can cancel a still-pending request of the same kind before starting
     * another, rather than letting two responses both write to the database and rebuild the list.
     */
    private Call<List<CreationBean>> getCreationsCall;
    private Call<List<CreationBean>> syncCreationsCall;
    private Settings settings;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The handler is built here, on the thread running onCreate, so its messages are handled
        // on that thread's looper, where views may be changed.
        super.onCreate(savedInstanceState);
        this.ctx = getContext();
        this.settings = new Settings(ctx);
        this.dbUtil = new DatabaseUtil(ctx);
        this.service = ApiUtil.getInstance(ctx).getService();
        this.feedHandler = new FeedHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_created, container, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after the view exists, so getView() is non-null here; both a swipe and the first
        // display go through initViews, which turns on the spinner until FeedHandler clears it.
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.no_creations_layout_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateActivity();
            }
        });

        this.refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.accent, R.color.primary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initViews();
            }
        });
        initViews();
    }


    public void openCreateActivity(){
        startActivityForResult(new Intent(ctx, EditVizActivity.class), ADD_REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored flag is cleared before reloading, so each time the flag is set causes one
        // reload when the fragment resumes.
        if(settings.getBool("CREATION_TOUCHED")){
            settings.setBool("CREATION_TOUCHED", false);
            initViews();
        }
    }

    @Override
    public void initViews() {
        // Both branches end in loadList whether the request succeeds or fails, so the locally
        // stored list still shows when the server cannot be reached.
        refreshLayout.setRefreshing(true);
        if(Commons.isGoogleAuth()){
            if (syncCreationsCall != null) syncCreationsCall.cancel();
            // Local creations selected by the recorded last sync time are sent, and the server's
            // reply is then written to the database.
            List<CreationBean> toAdd = dbUtil.retrieveCreations(settings.getLong("LAST_SYNC_TIME"));
            syncCreationsCall = service.syncCreations(toAdd);
            syncCreationsCall.enqueue(new ApiCallback<List<CreationBean>>() {
                @Override
                public void onSuccess(Response<List<CreationBean>> response) {
                    // The sync time is recorded before the local rows are replaced, so the next
                    // sync selects from this point on.
                    settings.setLong("LAST_SYNC_TIME", System.currentTimeMillis());
                    dbUtil.deleteSyncedCreations();
                    dbUtil.addCreations(response.body());
                    loadList();
                }

                @Override
                public void onFailure(int code) {
                    loadList();
                }
            });
        }else {
            // Without Google auth the server list is fetched only until one download succeeds;
            // after that the flag sends every refresh straight to loadList.
            if(!settings.getBool("DOWNLOADED_A_CREATIONS")){
                if (getCreationsCall != null) getCreationsCall.cancel();
                getCreationsCall = service.getCreations();

                getCreationsCall.enqueue(new ApiCallback<List<CreationBean>>() {
                    @Override
                    public void onSuccess(Response<List<CreationBean>> response) {
                        settings.setBool("DOWNLOADED_A_CREATIONS", true);
                        dbUtil.addCreations(response.body());
                        // The server copies are removed with a callback that ignores the result,
                        // and loadList runs without waiting for it.
                        service.deleteCreations().enqueue(new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(Response<Void> response) {

                            }
                        });
                        loadList();
                    }

                    @Override
                    public void onFailure(int code) {
                        loadList();
                    }
                });
            }else
                loadList();
        }
    }
    private void loadList(){
        // Returns early when the view is gone, since this is reached from network callbacks that
        // can arrive after the view is destroyed; each call builds a new adapter, so the list
        // reloads in full.
        if(getView() == null)
            return;

        recyclerView= (RecyclerView) getView().findViewById(R.id.viz_list_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));

        // specify an adapter
        mAdapter = new CreationAdapter(ctx){
            @Override
            public void populateViewHolder(CreationViewHolder holder, CreationBean creationBean) {
                // The fade-in runs only when the viz view is not yet visible, so rebinding a
                // recycled row that is already shown does not replay it.
                if(creationBean != null){
                    holder.getAppVizView().refresh(creationBean.getRenderData());
                    if(holder.getAppVizView().getVisibility() != View.VISIBLE){
                        holder.getAppVizView().setVisibility(View.VISIBLE);
                        Animation ani = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
                        holder.getAppVizView().startAnimation(ani);
                    }

                    // Replaced on every bind so a recycled row opens the creation it now shows.
                    holder.getLayoutView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPreviewActivity(creationBean);
                        }
                    });

                    // Both branches set the visibility, so a recycled row never keeps the marker
                    // of its previous item.
                    if (Commons.isCircularDesignForFeed(creationBean.getRenderData(), settings)) {
                        holder.getLayoutView().findViewById(R.id.nav_home).setVisibility(View.VISIBLE);
                    }else{
                        holder.getLayoutView().findViewById(R.id.nav_home).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onIssue(int errorResId) {
                // The error's string resource id travels as the message code; FeedHandler shows it
                // only while the spinner is still on.
                feedHandler.sendEmptyMessage(errorResId);
            }

            @Override
            public void onInitLoadCompleted(int size) {
                // Example: a first load of 0 items shows the empty layout with its add button,
                // while 3 items shows the list.
                if (size <= 0) {
                    feedHandler.sendEmptyMessage(NO_DATA);
                } else {
                    feedHandler.sendEmptyMessage(DATA_AVAILABLE);
                }
            }
        };

        // Both placeholder layouts stay hidden until the adapter's first report tells FeedHandler
        // which view to show.
        getView().findViewById(R.id.no_creations_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.no_internet_layout).setVisibility(View.GONE);

        recyclerView.setAdapter(mAdapter);
    }

    private void openPreviewActivity(CreationBean creationBean) {
        // Wraps the creation's render data with a pro flag derived from that same render data, and
        // passes the local id as a string under updateKey.
        DesignData setupObj = new DesignData();
        setupObj.setRenderData(creationBean.getRenderData());
        setupObj.setPro(Commons.isPro(creationBean.getRenderData(), ctx));
        Intent intent = new Intent(ctx, VizPreviewActivity.class);
        intent.putExtra("wrapperObj", setupObj);
        intent.putExtra("updateKey", String.valueOf(creationBean.getLocalId()));
        startActivityForResult(intent, PREVIEW_REQUEST_CODE);
    }


    @Override
    public void scrollToTop() {
        if (getView() == null)
            return;

        final RecyclerView listView = (RecyclerView) getView().findViewById(R.id.viz_list_view);
        // An empty list, or one with no adapter yet, is left as it is.
        if (listView.getAdapter() != null && listView.getAdapter().getItemCount() > 0) {
            // The jump to row 5 keeps the smooth scroll to at most five rows: from row 40 the list
            // jumps to 5, then glides to 0; posting the smooth scroll lets the jump be laid out
            // first.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a started activity returns RESULT_OK with a result extra of 4, the parent fragment,
        // cast to UserFragment, is asked to sign in.
        if (resultCode == Activity.RESULT_OK && data.getIntExtra("result", -1) == 4) {
            ((UserFragment)getParentFragment()).signIn();
        }
    }

    /**
     * Static and holding the fragment only weakly, so queued messages don't keep a finished
     * fragment alive; messages for a collected fragment or one without a view are dropped.
     */
    private static class FeedHandler extends Handler {

        private final WeakReference<CreatedFragment> fragment;

        public FeedHandler(CreatedFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final CreatedFragment fragment = this.fragment.get();
            super.handleMessage(msg);
            if (fragment != null && fragment.getView() != null) {
                if (msg.what == DATA_AVAILABLE) {
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.getView().findViewById(R.id.viz_list_view).setVisibility(View.VISIBLE);
                    fragment.getView().findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_creations_layout).setVisibility(View.GONE);
                } else if(msg.what == NO_DATA){
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.getView().findViewById(R.id.viz_list_view).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_creations_layout).setVisibility(View.VISIBLE);
                }else if (fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.getView().findViewById(R.id.viz_list_view).setVisibility(View.GONE);
                    fragment.getView().findViewById(R.id.no_creations_layout).setVisibility(View.GONE);
                    ((TextView) fragment.getView().findViewById(R.id.no_internet_message)).setText(fragment.getString(msg.what));
                    fragment.getView().findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
