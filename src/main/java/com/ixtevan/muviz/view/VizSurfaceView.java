/*
 * Draws audio visualizer data on a SurfaceView through a RenderEngine that a background
 * RendererThread paints. The refresh overloads load audio bytes or renderer settings into the
 * shared engine and pass it to the current thread. Surface callbacks control the thread's
 * lifetime: surfaceChanged replaces it, sized to the surface, and surfaceDestroyed stops it. A
 * ViewChangeListener is told about system UI visibility and configuration changes.
 */
package com.ixtevan.muviz.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.view.renderer.RenderEngine;
import com.ixtevan.muviz.view.renderer.data.RendererBean;

import java.util.List;

@SuppressWarnings("SuspiciousNameCombination")
public class VizSurfaceView extends SurfaceView implements SurfaceHolder.Callback, IVizView {
    private SurfaceHolder holder;
    private RenderEngine rEngine;
    private final String TAG = getClass().getName();
    private RendererThread rendererThread;
    private ViewChangeListener mListener;

    @SuppressWarnings("UnusedParameters")
    public VizSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    public VizSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public VizSurfaceView(Context context) {
        this(context, null, 0);
        init();
    }

    public void setViewChangeListener(ViewChangeListener listener) {
        mListener = listener;
        updateChangeListener();
    }

    /**
     * Reports true if any one of the hide-navigation, immersive, immersive-sticky, fullscreen or
     * low-profile flags is set, and false otherwise. For example, a visibility of just
     * SYSTEM_UI_FLAG_FULLSCREEN gives true, and 0 gives false.
     */
    private OnSystemUiVisibilityChangeListener uiChangeListener= new OnSystemUiVisibilityChangeListener(){
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            if((visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION ) == SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    || (visibility & SYSTEM_UI_FLAG_IMMERSIVE ) == SYSTEM_UI_FLAG_IMMERSIVE
                    || (visibility & SYSTEM_UI_FLAG_IMMERSIVE_STICKY ) == SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    || (visibility & SYSTEM_UI_FLAG_FULLSCREEN ) == SYSTEM_UI_FLAG_FULLSCREEN
                    || (visibility & SYSTEM_UI_FLAG_LOW_PROFILE ) == SYSTEM_UI_FLAG_LOW_PROFILE
                    ){
                mListener.onSystemUiChanged(true);
            }else {
                mListener.onSystemUiChanged(false);
            }
        }
    };

    /**
     * The visibility callback calls mListener without a null check, so it is registered only once
     * a listener has been set.
     */
    public void updateChangeListener(){
        if(mListener != null){
            this.setOnSystemUiVisibilityChangeListener(uiChangeListener);
        }
    }



    /**
     * getWidth() is still 0 before layout, so the engine starts at zero width, with the navigation
     * bar height as its height, until refresh(List) passes real sizes. The transparent format lets
     * content behind the view show through.
     */
    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        rEngine = new RenderEngine(getWidth(), Commons.getNavBarHeightWithFallback(getContext()), getContext());
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
    }

    @Override
    public void refresh() {
        updateRenderEngine();
    }

    @Override
    public void refresh(byte[] vizData) {
        rEngine.setData(vizData);
        updateRenderEngine();
    }

    @Override
    public void refresh(List<RendererBean> rendererData) {
        rEngine.setRendererData(rendererData, getWidth(), Commons.getNavBarHeightWithFallback(getContext()));
        updateRenderEngine();
    }

    /**
     * Loads both the bytes and the renderer data before a single handoff, so the thread sees them
     * together.
     */
    private void refresh(byte[] vizData, List<RendererBean> rendererData) {
        rEngine.setData(vizData);
        rEngine.setRendererData(rendererData, getWidth(), Commons.getNavBarHeightWithFallback(getContext()));
        updateRenderEngine();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mListener != null){
            mListener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "Surface Created");
    }

    // for renderer change.

    private void updateRenderEngine() {
        // Before the first surfaceChanged there is no thread. Updates still reach rEngine, and the
        // next thread receives rEngine when it is built.
        if (rendererThread != null)
            rendererThread.setRenderEngine(rEngine);
    }

    /**
     * Each size or format change stops and joins the old thread before a new one starts. This
     * keeps two threads from drawing into the holder at once.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        destroyThread(rendererThread);
        rendererThread = new RendererThread(holder, rEngine);
        rendererThread.setRunning(true);
        rendererThread.setSurfaceSize(width, height);
        rendererThread.start();

    }

    /**
     * Clears the running flag and then joins, retrying after each interruption until the thread
     * ends. The caller is blocked until then. A null thread means none was started.
     */
    private void destroyThread(RendererThread thread){
        if (thread == null) return;
        boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Joining here stops drawing before the surface is released. The field keeps the finished
        // thread, and joining it again later returns at once.
        destroyThread(rendererThread);

    }


}
