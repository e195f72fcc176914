/*
 * Shows one visualizer design from rBean over the device wallpaper, animates it, and lets the user
 * love, apply, customize, share, submit or delete it, with a paged list of similar designs below.
 * The mode comes from updateKey: when it is null the design is from the feed and gets love status,
 * a love count, share and a similar list; otherwise it is a local creation with delete and submit.
 * Each change of rBean (a tap in the list, a new intent, an edit result, the back key) goes
 * through initViews, which rebinds every view from rBean. The shared randData generator drives the
 * preview only while the top area is visible. Outcomes go back to the caller as an integer
 * "result" extra with RESULT_OK.
 */
package com.ixtevan.muviz.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.adapter.FeedViewHolder;
import com.ixtevan.muviz.activity.adapter.SimilarAdapter;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.dataholder.UsageData;
import com.ixtevan.muviz.service.ServiceHelper;
import com.ixtevan.muviz.util.ApiCallback;
import com.ixtevan.muviz.util.ApiUtil;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.DatabaseUtil;
import com.ixtevan.muviz.util.FullscreenAdUtil;
import com.ixtevan.muviz.util.RewardedAdUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.AppVizView;
import com.ixtevan.muviz.view.EndlessRecyclerOnScrollListener;
import com.ixtevan.muviz.view.RandDataGenerator;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Swaps rBean in place rather than opening new screens for related designs, keeping at most
 * STACK_LIMIT earlier designs in backStack so the back key can return to them.
 */
public class VizPreviewActivity extends AppActivity {
    /**
     * Set in the constructor from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG;
    /**
     * Request codes for activities started for a result and for the permission request;
     * onActivityResult and onRequestPermissionsResult tell the callers apart only by these values,
     * so they must stay distinct.
     */
    private final int GO_PRO_CODE = 1;
    private final int CUSTOMIZE_CODE = 2;
    private final int SHARE_CODE = 3;
    private final int STORAGE_PERMISSION_CODE = 4;
    private final int WATCH_VIDEO_CODE = 5;
    /**
     * isScreenVisible is true while at least half of the app bar is shown; isBgTransparent tracks
     * the switchBgColor toggle; isProDesign is recomputed by initViews for each design.
     */
    private boolean isScreenVisible, isBgTransparent, isProDesign;
    /**
     * DATA_AVAILABLE and NO_DATA are message codes for FeedHandler; STACK_LIMIT caps backStack at
     * one design.
     */
    private static final int DATA_AVAILABLE = 1, NO_DATA = 2, STACK_LIMIT = 1;
    /**
     * isLoved is the current state and isLovedOnStart the value last fetched from the server; when
     * they differ on pause or on a design change, FAVOURITE_TOUCHED is set in settings.
     */
    private boolean isLoved, isLovedOnStart;
    private AppVizView appVizView;
    private DesignData rBean;
    private Context ctx;
    private ApiUtil.Service service;
    /**
     * In-flight requests are kept so a new request of the same kind cancels the old one before its
     * callback can touch the views.
     */
    private Call<Boolean> isLovedCall;
    private Call<Void> loveCall, unLoveCall;
    private Call<Long> loveCountCall;
    private Settings settings;
    private DatabaseUtil dbUtil;
    private Snackbar favSnack, savedSnack, errorSnack, sharedSnack;
    /**
     * Non-zero after the love status fetch failed; while set, handleFavourites fetches the status
     * again instead of toggling.
     */
    private int fetchErrorRes;
    private EndlessRecyclerOnScrollListener scrollListener;
    private Handler uiHandler, feedHandler;
    /**
     * Designs shown earlier, newest first: push and pop work at the head, pollLast drops the
     * oldest.
     */
    private LinkedList<DesignData> backStack;
    /**
     * Null for feed designs; for a local creation it is the database key, parsed as a Long by
     * delete.
     */
    private String updateKey;
    private UsageData usageData;


    /**
     * Starts with the preview counted as visible, since the app bar opens expanded, and with the
     * transparent background.
     */
    public VizPreviewActivity() {
        TAG = getClass().getName();

        isScreenVisible = true;
        isBgTransparent = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_viz);
        // The helpers and service are built before initViews, because initViews and the love
        // requests use them.
        ctx = getApplicationContext();
        settings = new Settings(ctx);
        dbUtil = new DatabaseUtil(ctx);
        usageData = new UsageData(ctx);
        service = ApiUtil.getInstance(ctx).getService();
        uiHandler = new Handler();
        feedHandler = new FeedHandler(this);
        randData = RandDataGenerator.getInstance(ctx);
        // Moves the action bar content down by the status bar height so it sits below the status
        // bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.action_bar_content).getLayoutParams();
        params.setMargins(0, Commons.getStatusBarHeight(ctx), 0, 0);
        appVizView = findViewById(R.id.preview_viz_view);
        // initViews calls methods on rBean without a null check in most branches, so the starting
        // intent must carry this extra.
        rBean = (DesignData) getIntent().getSerializableExtra("wrapperObj");
        updateKey = getIntent().getStringExtra("updateKey");
        backStack = new LinkedList<>();
        initViews();
        updateWallpaperPreview();

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // Links or unlinks the preview as the app bar scrolls. verticalOffset is 0 when fully
        // expanded and negative while collapsing; with a 600 px bar, an offset of -299 keeps the
        // preview live, while -300 gives 300 < 300 false, so the bar gets a gradient and the
        // animation stops.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts at 1, which no real offset equals since offsets are never positive, so the
            // first callback always runs; after that, repeated offsets are skipped.
            int lastOffset = 1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if(lastOffset != verticalOffset) {
                    if(-verticalOffset < appBarLayout.getHeight()/2f) {
                        isScreenVisible = true;
                        findViewById(R.id.action_bar).setBackground(null);
                        linkVizView();
                    } else {
                        isScreenVisible = false;
                        findViewById(R.id.action_bar).setBackgroundResource(R.drawable.black_gradient);
                        unlinkVizView();
                    }
                    lastOffset = verticalOffset;
                }
            }
        });
        // With VIZ_POSITION set to 2, the similar list gets a 30 dp top margin, converted to
        // pixels for this screen's density.
        if(settings.getInt("VIZ_POSITION") == 2) {
            RecyclerView rv = findViewById(R.id.similar_lv);
            CoordinatorLayout.LayoutParams rvlp = (CoordinatorLayout.LayoutParams) rv.getLayoutParams();
            rvlp.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    30, getResources().getDisplayMetrics()));
            rv.setLayoutParams(rvlp);
        }
    }

    /**
     * A design delivered to this running instance is shown as a forward step, so the current one
     * goes onto backStack; an intent without the extra is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DesignData design = (DesignData) intent.getSerializableExtra("wrapperObj");
        if(design != null) {
            refreshViews(design, true);
        }
    }

    /**
     * Restarts the preview animation; with VIZ_POSITION 2 the preview view was hidden in onPause
     * and is shown again here.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
        Commons.checkAccess(ctx);
        linkVizView();
        if(settings.getInt("VIZ_POSITION") == 2) {
            appVizView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unlinkVizView();
        if(settings.getInt("VIZ_POSITION") == 2) {
            appVizView.setVisibility(View.INVISIBLE);
        }
        // The love state changed since the last fetch, so the flag is saved for other screens to
        // read.
        if(isLoved != isLovedOnStart) {
            settings.setBool("FAVOURITE_TOUCHED", true);
        }
    }

    /**
     * Fetches the love count for the current design, stores it in rBean so later rebinds show it,
     * and updates the label; an older pending count request is cancelled so only the newest answer
     * is shown.
     */
    private void refreshLoveCount() {
        if(loveCountCall != null) {
            loveCountCall.cancel();
        }
        loveCountCall = service.getLoveCount(rBean.getDesignId());
        loveCountCall.enqueue(new ApiCallback<Long>() {
            @Override
            public void onSuccess(Response<Long> response) {
                rBean.setLoves(response.body());
                ((TextView) findViewById(R.id.favourite_count))
                        .setText(Commons.format(rBean.getLoves()));
            }
            @Override
            public void onFailure(int resId) {
                showErrorSnack(resId);
            }
        });
    }

    /**
     * Any exception from reading the wallpaper is printed and the preview image is left as it was;
     * the reveal is posted so it runs after the image view has been laid out.
     */
    private void showWallpaper(boolean isCircularAnim) {
        //Initialise and assign variable for WallpaperManager
        WallpaperManager mWall = WallpaperManager.getInstance(ctx);

        //Image view showing the current wallpaper
        final ImageView previewWall = findViewById(R.id.wallpaper_preview);

        Drawable drawable = null;
        try {
            drawable = mWall.getDrawable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (drawable != null) {
            previewWall.setImageDrawable(drawable);
            if(isCircularAnim) {
                previewWall.post(new Runnable() {
                    @Override
                    public void run() {
                        Commons.circularReveal(previewWall);
                    }
                });
            }
        }
    }

    /**
     * Above API 26 without read storage permission, asks for it, first showing an explanation
     * dialog when the platform says a rationale is due; the grant arrives in
     * onRequestPermissionsResult. Otherwise the wallpaper is shown at once without animation.
     */
    public void updateWallpaperPreview() {
        //Check storage permission before reading the wallpaper
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O
            && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(Commons.fromHtml(getResources().getString(R.string.read_storage_fallback_msg)))
                        .setPositiveButton(R.string.grant_access_btn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(VizPreviewActivity.this, new String[]
                                        {Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                            }
                        });
                // Create the AlertDialog object and show it
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            }
        } else {
            showWallpaper(false);
        }
    }

    /**
     * Only a grant of the storage request shows the wallpaper, with the circular reveal; a denial
     * leaves the preview without a wallpaper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showWallpaper(true);
            }
        }
    }

    /**
     * Starts the shared generator and attaches the preview to it; unlinkVizView reverses both, and
     * the two are called in pairs from the lifecycle and the scroll listener.
     */
    private void linkVizView() {
        randData.start();
        randData.linkView(appVizView);
    }
    private void unlinkVizView() {
        randData.stop();
        randData.unlinkView(appVizView);
    }

    /**
     * Rebinds the whole screen from rBean and is run again after each design change, so each view
     * it toggles is set explicitly in both branches rather than relying on earlier state.
     */
    private void initViews() {
        if(updateKey == null) {
            // Love status and count are fetched only for feed designs that are present.
            if(rBean != null) {
                updateLoveStatus(false);
                refreshLoveCount();
            }
        }

        isProDesign = Commons.isPro(rBean, ctx);
        // Posted so the preview renders the data after it has been measured.
        appVizView.post(new Runnable() {
            @Override
            public void run() {
                appVizView.refresh(rBean.getRenderData());
            }
        });
        // A pro design shows the free-on-video tag when a rewarded ad is ready for its render data
        // and the pro label otherwise; a free design shows neither.
        if(isProDesign) {
            findViewById(R.id.pro_label).setVisibility(View.GONE);
            findViewById(R.id.free_on_video_tag).setVisibility(View.GONE);
            if(RewardedAdUtil.getInstance().hasAd(rBean.getRenderData())) {
                findViewById(R.id.free_on_video_tag).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pro_label).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.pro_label).setVisibility(View.GONE);
            findViewById(R.id.free_on_video_tag).setVisibility(View.GONE);
        }
        //Not a local creation
        if(updateKey == null) {
            ((TextView) findViewById(R.id.username_label)).setText(rBean.getName());
            ((TextView) findViewById(R.id.favourite_count)).setText(Commons.format(rBean.getLoves()));
            // Share is offered only when the design has an in-app URL.
            if(Commons.isNullOrEmpty(rBean.getInAppUrl())) {
                findViewById(R.id.share_item).setVisibility(View.GONE);
            } else {
                findViewById(R.id.share_item).setVisibility(View.VISIBLE);
            }
            initSimilarList();
        } else {
            // Local creation: the preview area is fixed at 400 dp and the social controls and
            // similar list are hidden, while delete is shown and submit appears unless the user
            // opted out through DONT_SHOW_SHARE_WITH_USERS.
            RelativeLayout areaLayout = findViewById(R.id.preview_area_layout);
            ViewGroup.LayoutParams layoutParams = areaLayout.getLayoutParams();
            layoutParams.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    400, getResources().getDisplayMetrics()));
            areaLayout.setLayoutParams(layoutParams);

            ((TextView) findViewById(R.id.username_label)).setText(R.string.tab_title_user);
            findViewById(R.id.username_layout).setClickable(false);
            findViewById(R.id.fav_count_layout).setVisibility(View.GONE);
            findViewById(R.id.favourite_item).setVisibility(View.GONE);
            findViewById(R.id.share_item).setVisibility(View.GONE);
            findViewById(R.id.similar_lv).setVisibility(View.GONE);
            findViewById(R.id.delete_item).setVisibility(View.VISIBLE);

            if(!settings.getBool("DONT_SHOW_SHARE_WITH_USERS")) {
                findViewById(R.id.submit_item).setVisibility(View.VISIBLE);
            }
        }
        renderTags();

    }

    /**
     * Old tag views are removed first, because this runs for each design shown in the same layout.
     * Each tag becomes a "#tag" view that opens TagActivity; a null or empty list hides the row
     * and its separator.
     */
    private void renderTags() {
        LinearLayout tagsContainer = findViewById(R.id.tags_container);
        tagsContainer.removeAllViews();
        List<String> tags = rBean.getTags();
        if(Commons.isNullOrEmpty(tags)) {
            findViewById(R.id.top_separator).setVisibility(View.GONE);
            findViewById(R.id.tags_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.top_separator).setVisibility(View.VISIBLE);
            findViewById(R.id.tags_container).setVisibility(View.VISIBLE);
            for (final String tag : tags) {
                TextView tagView = (TextView) getLayoutInflater().inflate(R.layout.tag_view,
                        tagsContainer,false);
                tagView.setText("#".concat(tag));
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTagActivity(tag);
                    }
                });
                tagsContainer.addView(tagView);
            }
            // The scroll is posted so it runs after the new tag views are laid out.
            final HorizontalScrollView scrollView = findViewById(R.id.tags_scrollview);
            tagsContainer.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_FORWARD);
                }
            });
        }

    }

    /**
     * Builds a fresh adapter for the current design each time, detaching the old adapter and
     * scroll listener first so paging for the previous design stops feeding this list.
     */
    private void initSimilarList() {
        final RecyclerView recyclerView = findViewById(R.id.similar_lv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(null);
        final SimilarAdapter mAdapter = new SimilarAdapter(ctx, rBean.getDesignId()) {
            @Override
            public void populateViewHolder(FeedViewHolder holder, DesignData bean, int position) {
                if(bean != null) {
                    final View rowLayout = holder.getLayoutView();
                    final AppVizView vizView = rowLayout.findViewById(R.id.row_item_viz_view);
                    final TextView favCount = rowLayout.findViewById(R.id.fav_count);
                    final TextView usernameLabel = rowLayout.findViewById(R.id.username);
                    final View proTag = rowLayout.findViewById(R.id.pro_tag);
                    final View updateLayout = rowLayout.findViewById(R.id.update_layout);
                    final View freeOnVideoTag = rowLayout.findViewById(R.id.free_on_video_tag);
                    final View favCountLayout = rowLayout.findViewById(R.id.fav_count_layout);
                    final View navHome = rowLayout.findViewById(R.id.nav_home);
                    vizView.refresh(bean.getRenderData());
                    favCount.setText(Commons.format(bean.getLoves()));
                    favCountLayout.setVisibility(View.VISIBLE);
                    usernameLabel.setText(bean.getName());
                    // Rows whose compatFrom exceeds 127 get the update overlay, a hidden preview,
                    // and a tap that opens the app on the store; other rows load the tapped design
                    // into this screen.
                    if (bean.getCompatFrom() > 127L) {
                        updateLayout.setVisibility(View.VISIBLE);
                        vizView.setVisibility(View.INVISIBLE);
                        rowLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Commons.openAppOnStore(VizPreviewActivity.this.ctx);
                            }
                        });
                    } else {
                        updateLayout.setVisibility(View.INVISIBLE);
                        // Holders are recycled, so a row that was an update row has a hidden
                        // preview; it is faded in only then, not on every bind.
                        if(vizView.getVisibility() != View.VISIBLE) {
                            vizView.setVisibility(View.VISIBLE);
                            vizView.startAnimation(AnimationUtils.loadAnimation(VizPreviewActivity.this.ctx, android.R.anim.fade_in));
                        }
                        // A forward step: refreshViews pushes the current design onto backStack
                        // before showing this one.
                        holder.getLayoutView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshViews(bean, true);
                            }
                        });
                    }
                    // Pro tags follow the same rule as the top of the screen, applied only to rows
                    // this version can render.
                    if (Commons.isPro(bean, VizPreviewActivity.this.ctx) && bean.getCompatFrom() <= 127L) {
                        freeOnVideoTag.setVisibility(View.INVISIBLE);
                        proTag.setVisibility(View.INVISIBLE);
                        if(RewardedAdUtil.getInstance().hasAd(bean.getRenderData())) {
                            freeOnVideoTag.setVisibility(View.VISIBLE);
                        } else {
                            proTag.setVisibility(View.VISIBLE);
                        }
                    } else {
                        proTag.setVisibility(View.INVISIBLE);
                        freeOnVideoTag.setVisibility(View.INVISIBLE);
                    }
                    if(Commons.isCircularDesignForFeed(bean.getRenderData(), VizPreviewActivity.this.settings)) {
                        navHome.setVisibility(View.VISIBLE);
                    } else {
                        navHome.setVisibility(View.GONE);
                    }
                }
            }
            // Sends the error resource id as the message code; FeedHandler hides the spinner for
            // any message but changes list visibility only for DATA_AVAILABLE or NO_DATA.
            @Override
            public void onIssue(int errorResId) {
                feedHandler.sendEmptyMessage(errorResId);
            }
            @Override
            public void onInitLoadCompleted(int itemCount) {
                if(itemCount <= 0) {
                    feedHandler.sendEmptyMessage(NO_DATA);
                } else {
                    feedHandler.sendEmptyMessage(DATA_AVAILABLE);
                }
            }
        };
        // Removes the previous design's listener, so only one endless listener pages into the
        // list.
        recyclerView.removeOnScrollListener(scrollListener);
        // Page counting starts at 1, and each page the listener asks for is loaded by the current
        // adapter.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager, 1L) {
            @Override
            public void onLoadMore(long page) {
                mAdapter.loadMore(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        ((ContentLoadingProgressBar)findViewById(R.id.progress_loading)).show();
        // The spinner shows first and the adapter is attached 500 ms later; FeedHandler hides the
        // spinner once the first load reports back.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(mAdapter);
            }
        }, 500);
    }

    /**
     * Cancels the pending status and count requests so their callbacks do not update views after
     * the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isLovedCall != null) {
            isLovedCall.cancel();
        }
        if(loveCountCall != null) {
            loveCountCall.cancel();
        }
    }

    public void finishActivity(View sender) {
        this.finish();
    }

    /**
     * Three paths: a pro design with a rewarded ad ready opens LiveOnVideoActivity, whose answer
     * comes back under WATCH_VIDEO_CODE; a pro design without one opens the purchase screen; a
     * free design shows a fullscreen ad and applies the design when that ad is closed.
     */
    public void goLive(View sender) {
        if(isProDesign) {
            if(RewardedAdUtil.getInstance().hasAd(rBean.getRenderData())) {
                Intent watchVideoIntent = new Intent(ctx, LiveOnVideoActivity.class);
                watchVideoIntent.putExtra("wrapperObj", rBean);
                startActivityForResult(watchVideoIntent, WATCH_VIDEO_CODE);
                overridePendingTransition(R.anim.move_in_from_bottom, 0);
            } else {
                openGoPro(null);
            }
        } else {
            FullscreenAdUtil.getInstance().showAd(this, new AdListener() {
                @Override
                public void onAdClosed() {
                    new SetLiveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rBean);
                }
            });
        }
    }

    /**
     * The purchase result comes back under GO_PRO_CODE, where initViews refreshes the pro labels.
     */
    public void openGoPro(View sender) {
        Intent goProIntent = new Intent(ctx, GoProActivity.class);
        startActivityForResult(goProIntent, GO_PRO_CODE);
        overridePendingTransition(R.anim.move_in_from_bottom, 0);
    }

    /**
     * After a failed status fetch, the tap fetches again with postFetchLove set, so the toggle
     * runs once the real state is known: a design already loved gets unloved, not loved twice.
     */
    public void handleFavourites(View sender) {
        if(fetchErrorRes > 0) {
            updateLoveStatus(true);
        } else {
            if (isLoved) {
                unLove();
            } else {
                love();
            }
        }
    }
    /**
     * Disables the button while waiting. On success both isLoved and isLovedOnStart take the
     * server value and fetchErrorRes is cleared; with postFetchLove set, handleFavourites then
     * runs again and toggles, because fetchErrorRes is now 0.
     */
    private void updateLoveStatus(final boolean postFetchLove) {
        if(isLovedCall != null) {
            isLovedCall.cancel();
        }
        handleLoveView(true);
        isLovedCall = service.isLoved(rBean.getDesignId());
        isLovedCall.enqueue(new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Response<Boolean> response) {
                isLovedOnStart = isLoved = response.body();
                handleLoveView(false);
                fetchErrorRes = 0;
                if(postFetchLove) {
                    handleFavourites(null);
                }
            }
            @Override
            public void onFailure(int resId) {
                showErrorSnack(resId);
                fetchErrorRes = resId;
                // The button is enabled again, so a tap fetches the status again through
                // handleFavourites before toggling.
                handleLoveView(false);
            }
        });
    }
    /**
     * On success the count is fetched again from the server rather than raised by one locally,
     * then the state, button and snackbar are updated; on failure isLoved stays as it was.
     */
    private void love() {
        if(loveCall != null) {
            loveCall.cancel();
        }
        handleLoveView(true);
        loveCall = service.love(rBean.getDesignId(), usageData);
        loveCall.enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Response<Void> response) {
                refreshLoveCount();
                isLoved = true;
                handleLoveView(false);
                showFavSnack(true);
            }
            @Override
            public void onFailure(int resId) {
                showErrorSnack(resId);
                handleLoveView(false);
            }
        });
    }
    /**
     * Mirror of love: on success the count is refetched and isLoved set to false.
     */
    private void unLove() {
        if(unLoveCall != null) {
            unLoveCall.cancel();
        }
        handleLoveView(true);
        unLoveCall = service.unLove(rBean.getDesignId(), usageData);
        unLoveCall.enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Response<Void> response) {
                refreshLoveCount();
                isLoved = false;
                handleLoveView(false);
                showFavSnack(false);
            }
            @Override
            public void onFailure(int resId) {
                showErrorSnack(resId);
                handleLoveView(false);
            }
        });
    }
    /**
     * Enables the button only when no request is pending, and tints it from isLoved, so during a
     * request it keeps the previous state's color.
     */
    private void handleLoveView(boolean isRequestPending) {
        AppCompatImageButton loveBtn = findViewById(R.id.favourite_item);
        if(isRequestPending) {
            loveBtn.setEnabled(false);
        } else {
            loveBtn.setEnabled(true);
        }
        int color = isLoved ? R.color.previewFav : R.color.white;
        loveBtn.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, color)));
    }

    /**
     * Tells the server that this feed design was applied; the response is not used.
     */
    private void recordGoLive() {
        Call<Void> call = service.recordApplied(rBean.getDesignId());
        call.enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Response<Void> response) {
                //no implementation
            }
        });
    }

    /**
     * Passes updateKey so the editor handles an existing local creation differently from a feed
     * design; the outcome comes back under CUSTOMIZE_CODE.
     */
    public void customize(View sender) {
        Intent customizeIntent = new Intent(ctx, EditVizActivity.class);
        customizeIntent.putExtra("wrapperObj", rBean);
        customizeIntent.putExtra("updateKey", updateKey);
        startActivityForResult(customizeIntent, CUSTOMIZE_CODE);
    }

    /**
     * Opens the share screen without waiting for a result.
     */
    public void share(View sender) {
        Intent shareIntent = new Intent(ctx, ShareActivity.class);
        shareIntent.putExtra("wrapperObj", rBean);
        shareIntent.putExtra("updateKey", updateKey);
        startActivity(shareIntent);
        overridePendingTransition(R.anim.move_in_from_bottom, 0);
    }

    /**
     * Needs a network connection and SIGN_IN_TYPE 1; otherwise a non-cancelable dialog offers
     * sign-in, which returns result 4 to the caller and closes this screen, or dismisses the
     * dialog.
     */
    public void submit(View sender) {
        if(Commons.isNetworkAvailable(ctx)) {
            if(settings.getInt("SIGN_IN_TYPE") == 1) {
                Intent shareIntent = new Intent(ctx, VizShareActivity.class);
                shareIntent.putExtra("wrapperObj", rBean);
                shareIntent.putExtra("updateKey", updateKey);
                startActivityForResult(shareIntent, SHARE_CODE);
                overridePendingTransition(R.anim.move_in_from_bottom, 0);
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(Commons.fromHtml(getResources().getString(R.string.share_signin_message)))
                        .setPositiveButton(R.string.sign_in_btn_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent result = new Intent();
                                result.putExtra("result", 4);
                                setResult(Activity.RESULT_OK, result);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.rating_btn_not_now, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                dialogBuilder.create().show();
            }
        } else {
            Toast.makeText(ctx, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only for local creations. A failure to parse updateKey or a database exception leaves
     * saved false, so the user sees the error snackbar and stays here; on success CREATION_TOUCHED
     * is set and the screen closes.
     */
    public void delete(View sender) {
        if(updateKey != null) {
            //Confirm before deleting the creation
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(Commons.fromHtml(getResources().getString(R.string.delete_confirm_message)))
                    .setPositiveButton(getString(R.string.delete_btn_text).toUpperCase(Locale.getDefault()),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    boolean saved = false;
                                    try {
                                        saved = dbUtil.markDeleted(Long.valueOf(updateKey));
                                    } catch (Exception ex) {}
                                    if(saved) {
                                        settings.setBool("CREATION_TOUCHED", true);
                                        finish();
                                    }  else {
                                        showErrorSnack(R.string.share_error);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.delete_cancel_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // Create the AlertDialog object and show it
            dialogBuilder.create().show();
        }
    }

    /**
     * Shows another design in this screen. Only forward steps to a different design id push the
     * current one: viewing A, a tap on B gives [A]; a tap on C drops A (size 1 reaches
     * STACK_LIMIT) and pushes B, giving [B]; back shows B without pushing and empties the stack.
     */
    private void refreshViews(DesignData design, boolean isForwardNav) {
        if(isForwardNav && !rBean.getDesignId().equals(design.getDesignId())) {
            if(backStack.size() >= STACK_LIMIT) {
                backStack.pollLast();
            }
            backStack.push(rBean);
        }
        // Checked before initViews starts a new status fetch, which would overwrite isLovedOnStart
        // for the new design.
        if(isLoved != isLovedOnStart) {
            settings.setBool("FAVOURITE_TOUCHED", true);
        }
        scrollToTop();
        rBean = design;
        initViews();
        // The reveal animation is used only if the top area was visible when this ran.
        showWallpaper(isScreenVisible);
    }

    /**
     * Expanding the app bar fires the offset listener, which relinks the preview and clears the
     * action bar gradient.
     */
    private void scrollToTop() {
        ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true, true);
    }

    /**
     * Adding shows a longer snackbar whose action returns result 2 to the caller and closes this
     * screen; removing shows a short one without an action.
     */
    private void showFavSnack(boolean addStatus) {
        int textResId;
        int duration;
        if(addStatus) {
            textResId = R.string.add_to_fav;
            duration = Snackbar.LENGTH_LONG;
        } else {
            textResId = R.string.remove_from_fav;
            duration = Snackbar.LENGTH_SHORT;
        }
        favSnack = Snackbar
                .make(findViewById(R.id.preview_viz_layout), textResId, duration);
        if(addStatus) {
            favSnack.setAction(R.string.go_there_action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent result = new Intent();
                    result.putExtra("result", 2);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            });
        }
        favSnack.getView().setBackgroundColor(ContextCompat.getColor(ctx, R.color.previewAccentDark));
        favSnack.show();
    }

    private void hideFavSnack() {
        if(favSnack != null && favSnack.isShown()) {
            favSnack.dismiss();
        }
    }

    /**
     * Posted 500 ms later on uiHandler, after the editor screen has returned.
     */
    private void showSavedSnack() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                savedSnack = Snackbar.make(findViewById(R.id.preview_viz_layout),
                        R.string.update_success_message, Snackbar.LENGTH_SHORT);
                savedSnack.getView().setBackgroundColor(ContextCompat.getColor(ctx, R.color.previewAccentDark));
                savedSnack.show();
            }
        }, 500);
    }

    private void hideSavedSnack() {
        if(savedSnack != null && savedSnack.isShown()) {
            savedSnack.dismiss();
        }
    }

    /**
     * Same 500 ms delay; many request failures in this screen end up here with a message resource
     * id.
     */
    private void showErrorSnack(final int msgResource) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorSnack = Snackbar.make(findViewById(R.id.preview_viz_layout),
                        msgResource, Snackbar.LENGTH_SHORT);
                errorSnack.getView().setBackgroundColor(ContextCompat.getColor(ctx, R.color.previewAccentDark));
                errorSnack.show();
            }
        }, 500);
    }

    private void hideErrorSnack() {
        if(errorSnack != null && errorSnack.isShown()) {
            errorSnack.dismiss();
        }
    }

    /**
     * Stores its snackbar in savedSnack, so hideSavedSnack and hideSharedSnack both dismiss
     * whichever of the two was shown last.
     */
    private void showSharedSnack() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                savedSnack = Snackbar.make(findViewById(R.id.preview_viz_layout),
                        R.string.share_success_message, Snackbar.LENGTH_SHORT);
                savedSnack.getView().setBackgroundColor(ContextCompat.getColor(ctx, R.color.previewAccentDark));
                savedSnack.show();
            }
        }, 500);
    }

    private void hideSharedSnack() {
        if(savedSnack != null && savedSnack.isShown()) {
            savedSnack.dismiss();
        }
    }

    /**
     * Only RESULT_OK answers are handled; cancelled child screens change nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A purchase can change whether the design counts as pro, so the screen is
                // rebound, and result 3 is set for the caller without closing this screen.
                case GO_PRO_CODE: {
                    initViews();
                    Intent result = new Intent();
                    result.putExtra("result", 3);
                    setResult(Activity.RESULT_OK, result);
                    break;
                }
                // With RESULT_OK, data is expected to carry "result": "go_pro" opens the purchase
                // screen, "go_live" applies the design and rebinds the labels, and any other value
                // does nothing.
                case WATCH_VIDEO_CODE: {
                    String result = data.getStringExtra("result");
                    if("go_pro".equals(result)) {
                        openGoPro(null);
                    } else if("go_live".equals(result)) {
                        new SetLiveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rBean);
                        initViews();
                    }
                    break;
                }
                // A saved new creation returns result 1 and closes this screen; a saved edit
                // replaces rBean, rebinds and shows the saved snackbar. An unsaved result or a
                // missing design changes nothing.
                case CUSTOMIZE_CODE: {
                    DesignData design = (DesignData)data.getSerializableExtra("wrapperObj");
                    boolean isSaved = data.getBooleanExtra("saveStatus", false);
                    boolean isNewCreation = data.getBooleanExtra("isAddition", false);
                    if(design != null && isSaved) {
                        if(isNewCreation) {
                            Intent result = new Intent();
                            result.putExtra("result", 1);
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        } else {
                            rBean = design;
                            initViews();
                            showSavedSnack();
                        }
                    }
                    break;
                }
                // The share screen reported success, so only the confirmation snackbar is shown.
                case SHARE_CODE: {
                    showSharedSnack();
                    break;
                }
            }
        }
    }

    public void openUserActivity(View sender) {
        Intent userIntent = new Intent(ctx, UserActivity.class);
        userIntent.putExtra("wrapperObj", rBean);
        startActivity(userIntent);
    }

    public void openTagActivity(String tag) {
        Intent tagIntent = new Intent(ctx, TagActivity.class);
        tagIntent.putExtra("tag", tag);
        startActivity(tagIntent);
    }

    /**
     * Flips the tapped view between the primary color and transparent, starting from transparent,
     * so the first tap gives the primary color, then plays a circular reveal on it.
     */
    public void switchBgColor(View sender) {
        int targetColor;
        if(isBgTransparent) {
            targetColor = R.color.primary;
        } else {
            targetColor = android.R.color.transparent;
        }
        isBgTransparent = !isBgTransparent;
        sender.setBackgroundColor(ContextCompat.getColor(ctx, targetColor));
        Commons.circularReveal(sender);
    }

    /**
     * Back first expands a collapsed app bar, then walks backStack one design at a time, and only
     * then falls through to the default back handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(!isScreenVisible) {
                scrollToTop();
                return true;
            } else if(backStack.size() > 0) {
                refreshViews(backStack.pop(), false);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Holds the activity weakly so queued feed messages do not keep a closed screen alive;
     * messages that arrive after the activity has been collected are ignored.
     */
    private static class FeedHandler extends Handler {
        private final WeakReference<VizPreviewActivity> activity;
        public FeedHandler(VizPreviewActivity activityIn) {
            this.activity = new WeakReference<VizPreviewActivity>(activityIn);
        }
        @Override
        public void handleMessage(Message msg) {
            VizPreviewActivity self = activity.get();
            super.handleMessage(msg);
            if(self != null) {
                ((ContentLoadingProgressBar) self.findViewById(R.id.progress_loading)).hide();
                if (msg.what == DATA_AVAILABLE) {
                    self.findViewById(R.id.similar_lv).setVisibility(View.VISIBLE);
                } else if (msg.what == NO_DATA) {
                    self.findViewById(R.id.similar_lv).setVisibility(View.GONE);
                }
            }
        }
    }
    //Stores the design as live data, then shows the success screen
    private class SetLiveTask extends AsyncTask<DesignData, Void, Void> {
        /**
         * Writes the render data to the database on a pool thread; params[0] is the design passed
         * to execute.
         */
        @Override
        protected Void doInBackground(DesignData... params) {
            dbUtil.setLiveData(params[0].getRenderData());
            return null;
        }

        /**
         * Back on the main thread: only feed designs are reported as applied, the app service
         * starts only if SHOW_VIZ was off (with STATUS_CHANGE_SOURCE cleared first), and the
         * service is then told to reload renderer data before the success screen opens.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(updateKey == null) {
                recordGoLive();
            }
            boolean isViewAlreadyShowing = settings.getBool("SHOW_VIZ");
            if(!isViewAlreadyShowing) {
                settings.setStr("STATUS_CHANGE_SOURCE", "");
                settings.setBool("SHOW_VIZ", true);
                Commons.startAppService(getBaseContext());
            }
            Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_RENDERER_DATA);
            Intent goLiveIntent = new Intent(ctx, GoLiveSuccessActivity.class);
            goLiveIntent.putExtra("isProApplied", isProDesign);
            goLiveIntent.putExtra("wrapperObj", rBean);
            goLiveIntent.putExtra("updateKey", updateKey);
            startActivity(goLiveIntent);
            overridePendingTransition(R.anim.move_in_from_bottom, 0);
        }
    }
}
