/*
 * Keeps one shared source of visualizer frames and feeds them to linked IVizView views. Frames
 * come from an external IPC service when it binds and grants access; otherwise, or after it
 * disconnects, they come from a local Visualizer on the global output mix. Capture callbacks only
 * replace currData. A Handler loop in animRunnable samples currData every audioResponseRate ms and
 * passes it to animateData. That method may substitute default data for silence, tweens from
 * lastData with a ValueAnimator and pushes each step to the views. Call start before frames flow,
 * and stop to end the loop and release the capture sources.
 */
package com.ixtevan.muviz.view;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixtevan.muviz.util.ByteArrayEvaluator;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.util.TunnelPlayerWorkaround;
import com.ixtevan.muviz.view.renderer.data.RendererProp;
import com.sparkine.muvizedge.service.v1.IpcFftDataListener;
import com.sparkine.muvizedge.service.v1.IpcInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("MissingPermission")
public class VizDataGenerator {

	private final String TAG = getClass().getName();
	/**
	 * Lazily created singleton; only the context passed on the first getInstance call is kept.
	 */
	private static VizDataGenerator _INSTANCE;
	private Context context;
	private Settings settings;
	private IpcInterface ipcBoundService;
	private ValueAnimator animator;
	private Visualizer mVisualizer;
	private MediaPlayer mSilentPlayer;
	private AudioManager audioManager;
	/**
	 * Both start as the zero data; currData is the newest frame, lastData the last value the
	 * animator produced.
	 */
	private byte[] currData, lastData;
	private static final ByteArrayEvaluator byteArrEval = new ByteArrayEvaluator();
	private static Handler animHandler = new Handler();
	private List<IVizView> views;
	/**
	 * masterSum is written by animateData and read by the animator's update listener, so every
	 * tween step carries the sum of its target frame.
	 */
	private int audioResponseRate = 100, masterSum, beatSampleRate = 500;
	private boolean isForceShow;
	private boolean canRun, loadingShown, randomShown, isRandomOff, isRandom, isBound;
	/**
	 * Last time a non-silent frame, random mode or a fresh start was seen; animateData measures
	 * the loading and random delays from it.
	 */
	private long nonZeroTime;
	private static final long WAIT_TIME = 5000, LOAD_WAIT_TIME = 1000;
	private VisualizerChangeListener listener;

	private VizDataGenerator() {
	}

	public static VizDataGenerator getInstance(Context context) {
		if (_INSTANCE == null) {
			_INSTANCE = new VizDataGenerator();
			_INSTANCE.context = context;
			_INSTANCE.initListener();
			_INSTANCE.audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			_INSTANCE.settings = new Settings(context);
			_INSTANCE.lastData = RendererProp.getZeroData(context);
			_INSTANCE.currData = RendererProp.getZeroData(context);
			_INSTANCE.updateAudioRate();
		}
		return _INSTANCE;
	}

	public void setVisualizerChangeListener(
			VisualizerChangeListener listener) {
		this.listener = listener;
	}

	private void initListener() {

		listener = new VisualizerChangeListener() {

			@Override
			public void onSwitchToRandom() {
			}

			@Override
			public void onSwitchToNormal() {
			}

			@Override
			public void onLoading() {
				
			}
		};
		

	}

	/**
	 * The silent player is created at most once, and only while IS_TUNNEL_ENABLED is set.
	 */
	private void initializeViz() {

		if (mSilentPlayer == null
				&& settings.getBool("IS_TUNNEL_ENABLED")) {
			mSilentPlayer = TunnelPlayerWorkaround
					.createSilentMediaPlayer(context);
		}
		initGlobalVisualizer(false);
	}

	/**
	 * Returns true when RECORD_AUDIO is missing, without creating anything. On failure with
	 * isRetry=false it retries once with a fresh Visualizer(0). If that also fails, NO_AUDIO_FX_LAYER
	 * is stored as true.
	 */
	private boolean initGlobalVisualizer(boolean isRetry) {

		if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		try {

			if (mVisualizer == null || isRetry)
				mVisualizer = new Visualizer(0);
			// The capture size is set while the visualizer is disabled, using the largest size the
			// device supports.
			mVisualizer.setEnabled(false);
			mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

			Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

				public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
						int samplingRate) {
					currData = bytes;
					detectBeat(bytes);
					isRandom = false;
				}

				public void onWaveFormDataCapture(Visualizer visualizer,
						byte[] bytes, int samplingRate) {

				}
			};

			// Registers for FFT frames only, at the maximum capture rate.
			mVisualizer.setDataCaptureListener(captureListener,
					Visualizer.getMaxCaptureRate(), false, true);
			settings.setBool("NO_AUDIO_FX_LAYER", false);
		} catch (Throwable e) {
			if (mVisualizer != null)
				mVisualizer.release();
			mVisualizer = null;
			if (!isRetry)
				initGlobalVisualizer(true);
			else
				settings.setBool("NO_AUDIO_FX_LAYER", true);
			return false;
		}

		return true;
	}

	/**
	 * If the service grants access, local capture is disabled and the animation runs on IPC
	 * frames. Without access, or after a disconnect, fallbackStart(true) rebuilds the local
	 * visualizer.
	 */
	private ServiceConnection ipcConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			ipcBoundService = IpcInterface.Stub.asInterface(service);
			try {
				if (ipcBoundService.hasRequiredAccess()) {
					ipcBoundService.setDataListener(new IpcFftDataListener.Stub() {

						// Frames arrive on a binder thread and are handed to the main thread, where
						// the animation tick and the views run.
						@Override
						public void onData(final byte[] bytes) throws RemoteException {
							animHandler.post(new Runnable() {
								@Override
								public void run() {
									currData = bytes;
									detectBeat(bytes);
									isRandom = false;
								}
							});
						}
					});
					fallbackStop();
					startAnim();
				} else {
					fallbackStart(true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onBindingDied(ComponentName name) {
			onServiceDisconnected(name);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			ipcBoundService = null;
			fallbackStart(true);
			try {
				if (mVisualizer != null)
					mVisualizer.setEnabled(true);
			} catch (Throwable e) {
			}
		}
	};

	/**
	 * Tries the IPC service first; the local visualizer is used only when binding is refused or
	 * access is denied.
	 */
	public void start(boolean isFirstRun) {
		if (!doBindService()) {
			fallbackStart(isFirstRun);
		}
	}

	private void fallbackStart(boolean isFirstRun) {
		if (isFirstRun) {
			initializeViz();
		}
		if (mVisualizer != null && !mVisualizer.getEnabled()) {
			mVisualizer.setEnabled(true);
		}
		startAnim();
	}

	/**
	 * Disables local capture, detaches from the service, then clears canRun so the next animation
	 * tick does not repost itself.
	 */
	public void stop() {
		fallbackStop();
		doUnbindService();
		stopAnim();
	}

	private void fallbackStop() {
		if (mVisualizer != null && mVisualizer.getEnabled()) {
			mVisualizer.setEnabled(false);
		}
	}

	/**
	 * @param isForceShow
	 *            Set True to show the visualization even without audio.
	 */
	public void setForceShow(boolean isForceShow) {
		this.isForceShow = isForceShow;
	}

	public VisualizerChangeListener getListener() {
		return listener;
	}

	/**
	 * Sums the current frame and hands a clone to animateData, so later capture callbacks that
	 * replace currData do not alter the values being tweened. It reschedules itself every
	 * audioResponseRate ms while canRun holds.
	 */
	private Runnable animRunnable = new Runnable() {

		@Override
		public void run() {
			if (canRun) {
				int sum = 0;
				for (byte b : currData) {
					sum += b;
				}
				animateData(currData.clone(), sum, isRandom);
				animHandler.postDelayed(this, audioResponseRate);
			}
		}
	};

	/**
	 * Clears the views and puts back the no-op listener, dropping any listener given to
	 * setVisualizerChangeListener.
	 */
	public void destroy() {
		if (views != null)
			views.clear();
		initListener();
	}

	/**
	 * Null views are ignored, and a view already linked is not added twice.
	 */
	public void linkView(IVizView view) {
		if (view != null) {
			if (views == null) {
				views = new ArrayList<IVizView>();
			}
			if (!views.contains(view))
				views.add(view);
		}
	}

	public void unlinkView(IVizView view) {
		if (view != null && views != null) {
			views.remove(view);
		}
	}

	/**
	 * Silence while music plays or while forced: within LOAD_WAIT_TIME (1000 ms) of nonZeroTime
	 * nothing fires. Between 1000 and 5000 ms, onLoading fires once. After WAIT_TIME (5000 ms),
	 * onSwitchToRandom fires once. Any real frame resets both flags and calls onSwitchToNormal if
	 * one of them had been shown.
	 */
	private void animateData(byte[] curr, int sum, boolean isRandom) {
		masterSum = sum;
		boolean isEmpty = (sum == 0);
		if (isRandom) {
			nonZeroTime = System.currentTimeMillis();
			curr = RendererProp.getDefaultData(context);
		} else if (isEmpty && (isForceShow || isMusicActive())) {
			if (!isForceShow
					&& nonZeroTime + WAIT_TIME >= System.currentTimeMillis()) {
				if (!loadingShown
						&& nonZeroTime + LOAD_WAIT_TIME < System
								.currentTimeMillis()) {
					loadingShown = true;
					listener.onLoading();
				}
			} else {
				if (!isForceShow && !randomShown) {
					randomShown = true;
					listener.onSwitchToRandom();
				}
			}
			// Default data stands in for silence even during the waiting period, unless
			// TURN_OFF_RANDOM is set and showing is not forced. masterSum becomes 1 so views
			// receive a non-zero sum.
			if (isForceShow || !isRandomOff) {
				curr = RendererProp.getDefaultData(context);
				detectBeat(curr);
				masterSum = 1;
			}
		} else {
			nonZeroTime = System.currentTimeMillis();
			if (randomShown || loadingShown) {
				listener.onSwitchToNormal();
			}
			randomShown = false;
			loadingShown = false;
		}

		// The animator is created once and reused. Each update writes into lastData, so a tween
		// cancelled midway makes the next one start from the value reached, not from the previous
		// target.
		if (animator == null) {

			animator = ValueAnimator.ofObject(byteArrEval, lastData, curr);

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					lastData = (byte[]) (valueAnimator.getAnimatedValue());
					supplyDataToViews(lastData, masterSum);
				}
			});
		}
		if (animator.isRunning())
			animator.cancel();
		animator.setObjectValues(lastData, curr);
		animator.setDuration(audioResponseRate).start();

	}

	private void supplyDataToViews(byte[] data, int sum) {
		if (views != null) {
			for (int i = 0; i < views.size(); i++) {
				views.get(i).refresh(data, sum);
			}
		}
	}

	private void supplyBeat(final float strength) {
		if (views != null) {
			for (int i = 0; i < views.size(); i++) {
				views.get(i).triggerBeat(strength);
			}
		}
	}

	private void stopAnim() {
		canRun = false;
	}

	/**
	 * Removing pending callbacks before posting keeps a single animation loop. Resetting
	 * nonZeroTime restarts the loading countdown.
	 */
	private void startAnim() {
		if (!canRun) {
			canRun = true;
			nonZeroTime = System.currentTimeMillis();
			animHandler.removeCallbacks(animRunnable);
			animHandler.post(animRunnable);

		}
	}

	private long sampleTime = 0;
	private float runningMagSample = 0f;
	private float avgRunningMag = 0f;
	private float avgRunningMagInterval = 0f;

	/**
	 * Uses the absolute value of the signed sum divided by the length. For example, {10, -30, 8,
	 * 4} sums to -8, giving 8 / 4 = 2. A beat fires when this value exceeds the average of the
	 * previous sampling window. The window restarts once beatSampleRate ms have passed.
	 */
	private void detectBeat(byte[] magnitudes) {

		float mag = 0;

		for (byte m : magnitudes) {
			mag += m;
		}

		mag = Math.abs(mag) / magnitudes.length;

		avgRunningMag += mag;
		runningMagSample += 1;

		if (avgRunningMagInterval > 0 && mag > avgRunningMagInterval) {
			supplyBeat(mag);
		}

		if (System.currentTimeMillis() - sampleTime > beatSampleRate) {
			sampleTime = System.currentTimeMillis();
			avgRunningMagInterval = avgRunningMag / runningMagSample;
			avgRunningMag = 0;
			runningMagSample = 0;
		}
	}

	private boolean isMusicActive() {
		return audioManager.isMusicActive()
				&& audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
	}

	/**
	 * Out-of-range rates fall back to 100. For example, 200 gives 100 and a 500 ms beat window; 60
	 * gives a 300 ms window.
	 */
	public void updateAudioRate() {
		int rate = settings.getInt("AUDIO_RESPONSE_RATE");
		audioResponseRate = (rate >= 30 && rate <= 180) ? rate : 100;
		isRandomOff = settings.getBool("TURN_OFF_RANDOM");
		beatSampleRate = audioResponseRate * 5;
	}

	/**
	 * Returns whether the IPC route will deliver frames. An existing connection reports its
	 * access, and a RemoteException counts as true. Otherwise the result of bindService is
	 * returned and kept in isBound.
	 */
	private boolean doBindService() {

		if (ipcBoundService != null) {
			try {
				return ipcBoundService.hasRequiredAccess();
			} catch (RemoteException ex) {
				return true;
			}
		}
		try {
			Intent i = new Intent("com.sparkine.muvizedge.service.IpcService");
			i.setComponent(new ComponentName("com.sparkine.muvizedge",
					"com.sparkine.muvizedge.service.IpcService"));
			return isBound = context.bindService(i, ipcConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Throwable e) {
			return false;
		}
	}

	private void doUnbindService() {
		if (ipcBoundService != null) {
			try {
				ipcBoundService.setDataListener(null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			ipcBoundService = null;
		}
		// The binding is released even when the service disconnected or never connected.
		if (isBound) {
			isBound = false;
			context.unbindService(ipcConnection);
		}
	}

}
