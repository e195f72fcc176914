/*
 * Draws visualizer frames in a software layer through a RenderEngine. refresh(list) rereads the
 * frame delay and overlay rotation and passes the renderer settings to the engine. refresh(bytes,
 * sum) passes audio data but is throttled to one frame per frameDelay milliseconds. onDraw rotates
 * the canvas about its centre and hands it to the engine. While a ViewChangeListener is set,
 * system UI visibility changes and configuration changes are forwarded to it until destroy.
 */
package com.ixtevan.muviz.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.renderer.RenderEngine;
import com.ixtevan.muviz.view.renderer.data.RendererBean;

import java.util.List;

public class AppVizView extends View implements IVizView {

    private final String TAG = getClass().getName();

    /**
     * Minimum milliseconds between data frames; 25 until refresh(list) rereads FRAME_DELAY.
     */
    private int frameDelay = 25;

    private Settings settings;
    private RenderEngine rEngine;
    private ViewChangeListener mListener;
    /** The service's overlay: sized and turned for VIZ_POSITION as WindowVizView is. */
    private boolean overlay;
    private int rotation = 0;

    public AppVizView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    public AppVizView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public AppVizView(Context context) {
        this(context, null, 0);
        init();
    }

    /**
     * overlay is set only after init has run, so the engine starts with the navigation bar height
     * either way; refresh(list) then picks the height from this flag.
     */
    public AppVizView(Context context, boolean overlay) {
        this(context);
        this.overlay = overlay;
    }

    public void setViewChangeListener(ViewChangeListener listener) {
        mListener = listener;
        updateChangeListener();
    }

    /**
     * With no listener, nothing is registered, because the callback calls mListener without
     * checking it.
     */
    public void updateChangeListener() {
        if(mListener != null) {
            setOnSystemUiVisibilityChangeListener(uiChangeListener);
        }
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // getWidth() is still 0 here, since the view has not been laid out; later refresh calls
        // pass the real width.
        rEngine = new RenderEngine(getWidth(), Commons.getNavBarHeightWithFallback(getContext()), getContext());
        settings = new Settings(getContext());
    }

    @Override
    public void refresh() {
        invalidate();
    }

    @Override
    public void triggerBeat(float mag) {
        rEngine.triggerBeat(mag);
    }

    long lastFrameTime = System.currentTimeMillis();

    @Override
    public void refresh(byte[] vizData, int sum) {
        // Draw only after <frameDelay> to increase performance.
        if (System.currentTimeMillis() - lastFrameTime >= frameDelay) {
            lastFrameTime = System.currentTimeMillis();
            rEngine.setData(vizData, sum, getWidth());
            invalidate();
        }
    }

    @Override
    public void refresh(List<RendererBean> list) {
        // 25 is the value used when FRAME_DELAY is unset.
        frameDelay = settings.getIntValue("FRAME_DELAY", 25);
        // Position 2 hangs the overlay's bars from the top edge, like WindowVizView.
        rotation = overlay && settings.getInt("VIZ_POSITION") == 2 ? 180 : 0;
        // Overlay mode takes its height from getOverlayVizHeight, and the in-app view takes it
        // from the navigation bar height.
        rEngine.setRendererData(list, getWidth(), overlay ? Commons.getOverlayVizHeight(getContext())
                : Commons.getNavBarHeightWithFallback(getContext()));
        invalidate();
    }

    @Override
    public void destroy() {
        // The visibility callback reads mListener without a check, so it goes first.
        setOnSystemUiVisibilityChangeListener(null);
        mListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A rotation of 180 about the centre turns the frame upside down within the same bounds;
        // at 0 the canvas is unchanged.
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        rEngine.render(canvas, getWidth(), getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes reach the listener only while one is set.
        if(mListener != null) {
            mListener.onConfigurationChanged(newConfig);
        }
    }

    private View.OnSystemUiVisibilityChangeListener uiChangeListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Detect when the navigation bar is hidden or visible
            if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE
                    || (visibility & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE
                    || (visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                // Any one of these flags counts as hidden: visibility with only FULLSCREEN set
                // reports true, and 0 reports false.
                mListener.onSystemUiChanged(true);
            } else {
                mListener.onSystemUiChanged(false);
            }
        }
    };
}
