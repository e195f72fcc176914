/*
 * Shows visualizer frames on a transparent SurfaceView through a RenderEngine. refresh(byte[],
 * int) receives frames, at most one render per frameDelay ms. refresh(List) reloads the renderer
 * setup, frame delay and orientation from Settings. Each drawing path ends in draw, which paints
 * the surface only when it is valid. Configuration changes and system UI visibility changes are
 * forwarded to the ViewChangeListener.
 */
package com.ixtevan.muviz.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.renderer.RenderEngine;
import com.ixtevan.muviz.view.renderer.data.RendererBean;

import java.util.List;

public class WindowVizView extends SurfaceView implements IVizView {

	private final String TAG = getClass().getName();
	private SurfaceHolder holder;
	private Canvas canvas;
	private ViewChangeListener mListener;
	private RenderEngine rEngine;
	private Settings settings;
	private int rotation = 0;
	private long lastFrameTime = System.currentTimeMillis();
	private int frameDelay = 15;

	public WindowVizView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WindowVizView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WindowVizView(Context context) {
		this(context, null, 0);

	}

	@Override
	public void setViewChangeListener(ViewChangeListener listener) {
		this.mListener = listener;
		updateChangeListener();
	}

	@Override
	public void updateChangeListener() {
		setOnSystemUiVisibilityChangeListener(uiChangeListener);
	}

	private void init() {

		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);

		// getWidth() is not yet the laid-out width here; the current width is passed again on
		// every setData and setRendererData call.
		rEngine = new RenderEngine(getWidth(),
				Commons.getOverlayVizHeight(getContext()), getContext());

		settings = new Settings(getContext());

		// Each surface event keeps the newest holder, and creation or resize redraws the last
		// rendered state.
		holder.addCallback(new SurfaceHolder.Callback() {

			public void surfaceDestroyed(SurfaceHolder holder) {
				WindowVizView.this.holder = holder;
			}

			public void surfaceCreated(SurfaceHolder holder) {
				WindowVizView.this.holder = holder;
				draw();

			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				WindowVizView.this.holder = holder;
				draw();
			}
		});

	}

	@Override
	public void refresh() {
		draw();
	}

	@Override
	public void triggerBeat(final float strength) {
		rEngine.triggerBeat(strength);
	}

	@Override
	public void refresh(byte[] bytes, int masterSum) {
		// Frames arriving sooner than frameDelay ms after the last accepted one are dropped. For
		// example, with 15 ms, a frame 10 ms later is skipped.
		if (System.currentTimeMillis() - lastFrameTime >= frameDelay) {
			lastFrameTime = System.currentTimeMillis();
			rEngine.setData(bytes, masterSum, getWidth());
			draw();
		}
	}

	@Override
	public void refresh(List<RendererBean> data) {
		frameDelay = settings.getInt("FRAME_DELAY", 15);
		int overlayHeight = 0;
		// When VIZ_POSITION is 2, the status bar height is used and the canvas turns 180 degrees.
		// Otherwise the navigation bar height is used with no rotation.
		if (settings.getInt("VIZ_POSITION") == 2) {
			overlayHeight = Commons.getStatusBarHeightWithFallback(getContext());
			rotation = 180;
		} else {
			overlayHeight = Commons.getNavBarHeightWithFallback(getContext());
			rotation = 0;
		}
		rEngine.setRendererData(data, getWidth(), overlayHeight);
		draw();
	}

	/**
	 * Rotates around the canvas centre, clears it to transparent and renders. Any exception, such
	 * as a surface released mid-draw, is discarded without posting a frame.
	 */
	private void draw() {
		try {
			if (holder.getSurface().isValid()) {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					canvas.rotate(rotation, canvas.getWidth() / 2,
							canvas.getHeight() / 2);
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					rEngine.render(canvas, getWidth(), getHeight());
					holder.unlockCanvasAndPost(canvas);
				}
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			super.onAttachedToWindow();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mListener != null) {
			mListener.onConfigurationChanged(newConfig);
		}
	}

	private OnSystemUiVisibilityChangeListener uiChangeListener = new OnSystemUiVisibilityChangeListener() {

		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			if (mListener != null) {
				// Reports fullscreen when any of the fullscreen, immersive, immersive-sticky,
				// low-profile or hide-navigation flags is set.
				boolean isFullscreen = ((((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN)
						|| ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
						|| ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE)
						|| ((visibility & SYSTEM_UI_FLAG_LOW_PROFILE) == SYSTEM_UI_FLAG_LOW_PROFILE) || ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)));
				mListener.onSystemUiChanged(isFullscreen);
			}
		}
	};

	/**
	 * Drops the listener so later configuration and system UI changes are no longer forwarded.
	 */
	@Override
	public void destroy() {
		mListener = null;

	}

}
