/*
 * Manages the music visualizer's overlay windows as a single shared instance that getInstance
 * builds and destroyHelper tears down. Visibility is decided in handleViewVisibility from
 * settings, screen power, keyguard, music activity, orientation and fullscreen state: it shows the
 * main overlay, or else the lockscreen overlay, or else hides both. A Handler poller re-runs that
 * decision every one or five seconds, and broadcast receivers for screen on, screen off and user
 * present also re-run it or act on the lockscreen view. One VizDataGenerator feeds whichever view
 * is linked to it and gets started or stopped as views come and go. A random-mode prompt window is
 * inflated once and added or removed from the generator's listener callbacks.
 */
package com.ixtevan.muviz.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.receiver.AppModifyReceiver;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.DatabaseUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.AppVizView;
import com.ixtevan.muviz.view.IVizView;
import com.ixtevan.muviz.view.OverlayLayout;
import com.ixtevan.muviz.view.ViewChangeListener;
import com.ixtevan.muviz.view.VisualizerChangeListener;
import com.ixtevan.muviz.view.VizDataGenerator;
import com.ixtevan.muviz.view.WindowVizView;

import java.util.ArrayList;
import java.util.List;

public class ServiceHelper {
    /**
     * Poll delays in milliseconds. The shorter one is used only while the screen is interactive,
     * music is active and SHOW_ONLY_ON_HOMESCREEN is set, because the top-package check in canShow
     * can change at any moment.
     */
    private static final long ACTIVE_INTERVAL = 1000L;
    public static final int FORCE_SHOW_VIEW_FOR_ACTIVITY = 3;
    public static final int HANDLE_RANDOM = 10;
    public static final int HANDLE_VIEW_VISIBILITY = 1;
    public static final int HIDE_VIEW_FOR_ACTIVITY = 6;
    private static final long INACTIVE_INTERVAL = 5000L;
    public static final int SHOW_VIEW_FOR_ACTIVITY = 2;
    public static final int START_FOREGROUND = 7;
    public static final int STOP_FOREGROUND = 8;
    private static final String TAG = "com.ixtevan.muviz.service.ServiceHelper";
    public static final int UPDATE_AUDIO_RATE = 11;
    public static final int UPDATE_POSITION = 4;
    public static final int UPDATE_POSITION_FOR_LOCKSCREEN = 9;
    public static final int UPDATE_RENDERER_DATA = 5;
    /**
     * Created by the first getInstance call and set back to null by destroyHelper, so the next
     * getInstance after a teardown builds everything again.
     */
    private static ServiceHelper _INSTANCE = null;
    private AudioManager audioManager;
    /**
     * Refreshed by updateAudioSourceData before each visibility decision. It keeps its previous
     * value, or stays null, when the notification service is not enabled.
     */
    private String audioSourcePkg;
    /**
     * Gates the poller. Once this is false, the next scheduled run returns without posting itself
     * again.
     */
    private boolean canRun;
    private Context ctx;
    /**
     * Records whether the last first-time showView had the required access. While the view is
     * showing, the generator is restarted only if this is true.
     */
    private boolean hasViewAccess;
    private HeadPhoneStateReceiver headPhoneReceiver;
    private AppModifyReceiver installReceiver;
    private boolean isFullscreen;
    private boolean isLandscape;
    private boolean isShowing;
    /**
     * While true, handleViewVisibility does nothing, so the poller and listeners cannot override a
     * display forced by an activity.
     */
    private boolean isViewForActivity;
    private KeyguardManager keyguardManager;
    private LockScreenStateReceiver lockScreenReceiver;
    private PowerManager powerManager;
    private OverlayLayout randomModeLayout;
    private Settings settings;
    private VizDataGenerator vizData;
    private IVizView vizLockscreenView;
    private IVizView vizView;
    private WindowManager windowManager;

    /**
     * Full-screen parameters for the main view. updateVizPos overwrites their offsets, gravity,
     * size and alpha in place before every layout update.
     */
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Commons.getOverlayWindowType(),
            17302328,
            PixelFormat.TRANSLUCENT);
    /**
     * Wrap-content parameters for the random-mode prompt. getClickableLayoutParams picks either
     * this object or the hide-on-keys one below.
     */
    private final WindowManager.LayoutParams layoutParamsClickable = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Commons.getOverlayWindowType(),
            17039904,
            PixelFormat.TRANSLUCENT);

    private final WindowManager.LayoutParams layoutParamsHideOnKeysClickable = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Commons.getOverlayWindowType(),
            17170976,
            PixelFormat.TRANSLUCENT);

    /**
     * Parameters for the lockscreen view, using the lockscreen window type. updateLockscreenLayout
     * rewrites their gravity and offsets on every call.
     */
    private final WindowManager.LayoutParams layoutParamsLockScreen = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Commons.getLockScreenWindowType(),
            17433144,
            PixelFormat.TRANSLUCENT);
    /**
     * isShowingLockscreen is set before addView and cleared only by removeLockscreenView.
     * isLockScreenViewAdded becomes true only after addView has returned. If addView throws, the
     * first flag stays true and the second stays false, so later addLockscreenView calls do
     * nothing until a removal resets the first flag.
     */
    private boolean isShowingLockscreen = false;
    private boolean isLockScreenViewAdded = false;

    /**
     * Re-evaluates visibility and then reschedules itself for as long as canRun holds.
     */
    private Runnable visibilityPoller = new Runnable() {
        @Override
        public void run() {
            if (canRun) {
                handleViewVisibility();
                // Example: screen on, music playing and homescreen-only set gives a 1000 ms delay.
                // Turning the screen off switches it to 5000 ms.
                handler.postDelayed(this,
                        powerManager.isInteractive() && audioManager.isMusicActive()
                                && settings.getBool("SHOW_ONLY_ON_HOMESCREEN") ? ACTIVE_INTERVAL : INACTIVE_INTERVAL);
            }
        }
    };
    /**
     * Built without a Looper argument, so it is bound to the Looper of the thread that creates the
     * instance. The poller and hideViewRunnable run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Posted with a one-second delay by hideViewForActivity, so the normal visibility rules take
     * over again after an activity releases the view.
     */
    Runnable hideViewRunnable = new Runnable() {
        @Override
        public void run() {
            handleViewVisibility();
        }
    };

    private ServiceHelper() {
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. The context is used only on
     * the first call, and later arguments are ignored. initOtherViews runs before the generator
     * listener is attached because that listener adds and removes randomModeLayout. The poller is
     * started and the receivers are registered last, once every field they read has been set.
     */
    synchronized public static ServiceHelper getInstance(Context ctx) {
        if (_INSTANCE == null) {
            _INSTANCE = new ServiceHelper();
            _INSTANCE.isShowing = false;
            _INSTANCE.ctx = ctx;
            _INSTANCE.settings = new Settings(ctx);
            _INSTANCE.windowManager = (WindowManager) _INSTANCE.ctx.getSystemService(Context.WINDOW_SERVICE);
            _INSTANCE.audioManager = (AudioManager) _INSTANCE.ctx.getSystemService(Context.AUDIO_SERVICE);
            _INSTANCE.powerManager = (PowerManager) _INSTANCE.ctx.getSystemService(Context.POWER_SERVICE);
            _INSTANCE.keyguardManager = (KeyguardManager) _INSTANCE.ctx.getSystemService(Context.KEYGUARD_SERVICE);

            // Above API R, both views are AppVizView instances; otherwise they are WindowVizView.
            // Either kind is cast to View when it is added to the window manager.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                _INSTANCE.vizView = new AppVizView(ctx, true);
                _INSTANCE.vizLockscreenView = new AppVizView(ctx, true);
            } else {
                _INSTANCE.vizView = new WindowVizView(ctx);
                _INSTANCE.vizLockscreenView = new WindowVizView(ctx);
            }

            // A fullscreen change on the main view is stored, then visibility and position are
            // recomputed, since canShow and updateVizPos both read isFullscreen.
            _INSTANCE.vizView.setViewChangeListener(new ViewChangeListener() {
                public void onConfigurationChanged(Configuration newConfig) {
                }

                public void onSystemUiChanged(boolean isFullscreen) {
                    _INSTANCE.isFullscreen = isFullscreen;
                    _INSTANCE.handleViewVisibility();
                    _INSTANCE.updateVizPosition();
                }
            });

            // The lockscreen view ignores system UI changes and only re-lays itself out when its
            // orientation changes.
            _INSTANCE.vizLockscreenView.setViewChangeListener(new ViewChangeListener() {
                public void onSystemUiChanged(boolean isFullscreen) {
                }

                public void onConfigurationChanged(Configuration newConfig) {
                    _INSTANCE.updateLockscreenLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
                }
            });

            _INSTANCE.initOtherViews();
            _INSTANCE.vizData = VizDataGenerator.getInstance(ctx);
            _INSTANCE.vizData.setVisualizerChangeListener(new VisualizerChangeListener() {
                @Override
                public void onLoading() {
                    // Both views are hidden while loading only when random mode may be shown,
                    // meaning neither TURN_OFF_RANDOM nor DONT_SHOW_RANDOM is set. The prompt is
                    // removed in every case.
                    if (!_INSTANCE.settings.getBool("TURN_OFF_RANDOM") && !_INSTANCE.settings.getBool("DONT_SHOW_RANDOM")) {
                        _INSTANCE.vizView.setVisibility(View.INVISIBLE);
                        _INSTANCE.vizLockscreenView.setVisibility(View.INVISIBLE);
                    }
                    _INSTANCE.removeRandomView();
                }

                @Override
                public void onSwitchToNormal() {
                    _INSTANCE.vizView.setVisibility(View.VISIBLE);
                    _INSTANCE.vizLockscreenView.setVisibility(View.VISIBLE);
                    _INSTANCE.handleViewVisibility();
                    _INSTANCE.removeRandomView();
                }

                @Override
                public void onSwitchToRandom() {
                    // TURN_OFF_RANDOM takes precedence: the views are hidden. The prompt is shown
                    // only when neither flag is set. With only DONT_SHOW_RANDOM set, the views
                    // keep their visibility and any prompt is removed.
                    if (_INSTANCE.settings.getBool("TURN_OFF_RANDOM")) {
                        _INSTANCE.vizView.setVisibility(View.INVISIBLE);
                        _INSTANCE.vizLockscreenView.setVisibility(View.INVISIBLE);
                        _INSTANCE.handleViewVisibility();
                    } else if (!_INSTANCE.settings.getBool("DONT_SHOW_RANDOM")) {
                        _INSTANCE.addRandomView();
                        _INSTANCE.vizView.setVisibility(View.VISIBLE);
                        _INSTANCE.vizLockscreenView.setVisibility(View.VISIBLE);
                        _INSTANCE.handleViewVisibility();
                    } else {
                        _INSTANCE.removeRandomView();
                    }
                }
            });
            _INSTANCE.startTimer();
            _INSTANCE.registerLockscreenListener();
            _INSTANCE.registerInstallReceiver();
            _INSTANCE.registerHeadphoneListener();
        }
        return _INSTANCE;
    }

    /**
     * Registered on the application context because destroyHelper unregisters it from that same
     * context.
     */
    private void registerInstallReceiver() {
        IntentFilter packageInstallFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageInstallFilter.addDataScheme("package");
        installReceiver = new AppModifyReceiver();
        ContextCompat.registerReceiver(ctx.getApplicationContext(), installReceiver, packageInstallFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Stores the orientation before re-running visibility and position, because both canShow and
     * updateVizPos read isLandscape.
     */
    public void handleConfigChange(Configuration configuration) {
        _INSTANCE.isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        _INSTANCE.handleViewVisibility();
        _INSTANCE.updateVizPosition();
    }

    /**
     * Any existing receiver is unregistered first, so repeated calls leave only one registered.
     * Registration failures are ignored.
     */
    private void registerLockscreenListener() {
        try {
            unregisterLockscreenListener();
            lockScreenReceiver = new LockScreenStateReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            ContextCompat.registerReceiver(ctx, lockScreenReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        } catch (Exception ignore) {
        }
    }

    private void registerHeadphoneListener() {
        try {
            unregisterHeadPhoneListener();
            headPhoneReceiver = new HeadPhoneStateReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            ContextCompat.registerReceiver(ctx, headPhoneReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        } catch (Exception ignore) {
        }
    }

    private void unregisterHeadPhoneListener() {
        try {
            if (headPhoneReceiver != null) ctx.unregisterReceiver(headPhoneReceiver);
        } catch (Exception ignore) {
        }
    }

    private void unregisterLockscreenListener() {
        try {
            if (lockScreenReceiver != null) ctx.unregisterReceiver(lockScreenReceiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * Every listed condition must hold, including an active keyguard, so this never returns true
     * once the device is unlocked.
     */
    private boolean canShowLockScreen() {
        return powerManager.isInteractive()
                && !settings.getBool("NO_AUDIO_FX_LAYER")
                && settings.getBool("SHOW_VIZ")
                && !settings.getBool("KEY_HIDE_ON_LOCKSCREEN")
                && keyguardManager.inKeyguardRestrictedInputMode()
                && audioManager.isMusicActive();
    }

    /**
     * The first call with access adds the window, lays it out for the current orientation,
     * refreshes render data, links the view to the generator and starts it with true. Later calls
     * while it is showing only call start(false), and only if the add succeeded. Without access,
     * it removes any view and returns.
     */
    private void addLockscreenView() {
        try {
            if (!isShowingLockscreen) {
                if (!Commons.hasRequiredAccess(ctx)) {
                    removeLockscreenView();
                    isLockScreenViewAdded = false;
                    return;
                }
                isShowingLockscreen = true;
                windowManager.addView((View) vizLockscreenView, layoutParamsLockScreen);
                isLockScreenViewAdded = true;
                updateLockscreenLayout(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                updateRendererData();
                vizData.linkView(vizLockscreenView);
                vizData.start(true);
            } else if (isLockScreenViewAdded) {
                vizData.start(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Can be called when nothing is attached: the removal exception is ignored and the showing
     * flag is cleared regardless.
     */
    private void removeLockscreenView() {
        try {
            if (vizLockscreenView != null) {
                vizData.unlinkView(vizLockscreenView);
                windowManager.removeViewImmediate((View) vizLockscreenView);
            }
        } catch (Exception ignore) {
        }
        isShowingLockscreen = false;
    }

    private void handleLockscreenVisibility(boolean show) {
        try {
            if (show) {
                vizLockscreenView.setVisibility(View.VISIBLE);
            } else {
                vizLockscreenView.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Removal fails harmlessly when the prompt is not attached, so callers invoke this without
     * checking.
     */
    private void removeRandomView() {
        try {
            windowManager.removeViewImmediate(randomModeLayout);
        } catch (Exception ignore) {
        }
    }

    /**
     * The prompt is anchored to the bottom using the shared clickable parameters for the current
     * state. If it is already attached, addView throws and the checkbox reset and animation are
     * skipped.
     */
    private void addRandomView() {
        try {
            WindowManager.LayoutParams params = getClickableLayoutParams(_INSTANCE.isFullscreen, _INSTANCE.isLandscape);
            params.gravity = Gravity.BOTTOM;
            params.x = 0;
            params.y = 0;
            windowManager.addView(randomModeLayout, params);
            ((CheckBox) randomModeLayout.findViewById(R.id.dont_show_again_check)).setChecked(false);
            randomModeLayout.findViewById(R.id.random_mode_layout).setAnimation(AnimationUtils.loadAnimation(ctx, R.anim.move_in_from_bottom));
            randomModeLayout.findViewById(R.id.random_mode_layout).animate();
        } catch (Exception ignore) {
        }
    }

    @SuppressLint("InflateParams")
    private void initOtherViews() {
        // Inflated with no parent because it becomes a window root of its own. The checkbox
        // reference is captured by the click listeners below.
        randomModeLayout = (OverlayLayout) ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.random_mode_switch, null);
        CheckBox dontShowAgainCheckbox = (CheckBox) randomModeLayout.findViewById(R.id.dont_show_again_check);
        ((LinearLayout) randomModeLayout.findViewById(R.id.dont_show_again_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dontShowAgainCheckbox.toggle();
            }
        });

        randomModeLayout.setCustomKeyEventListener(new OverlayLayout.CustomKeyEventListener() {
            public void onKeyEvent(KeyEvent keyEvent) {
                // A null event or Back dismisses the prompt without saving the checkbox.
                if (keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    removeRandomView();
                }
            }
        });

        randomModeLayout.findViewById(R.id.ok_random).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settings.setBool("DONT_SHOW_RANDOM", dontShowAgainCheckbox.isChecked());
                removeRandomView();
            }
        });

        // Saves both flags, then replays onSwitchToRandom. With TURN_OFF_RANDOM now set, that
        // replay hides both views.
        randomModeLayout.findViewById(R.id.turn_off_random).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settings.setBool("DONT_SHOW_RANDOM", dontShowAgainCheckbox.isChecked());
                settings.setBool("TURN_OFF_RANDOM", true);
                removeRandomView();
                handleRandom();
            }
        });
    }

    /**
     * Re-runs the generator listener's random-mode branch, so the current flags decide again what
     * is shown.
     */
    public void handleRandom() {
        vizData.getListener().onSwitchToRandom();
    }

    /**
     * Only the first call starts polling. removeCallbacks makes sure at most one poller is queued.
     */
    private void startTimer() {
        if (!canRun) {
            canRun = true;
            handler.removeCallbacks(visibilityPoller);
            handler.post(visibilityPoller);
        }
    }

    /**
     * Leaves any pending post in place. That post runs once more, sees canRun is false and stops.
     */
    private void stopTimer() {
        canRun = false;
    }

    /**
     * The main view takes priority over the lockscreen view, and both are removed only when
     * neither may show. When the main view is shown, the lockscreen view is not touched here.
     */
    public void handleViewVisibility() {
        if (!isViewForActivity) {
            updateAudioSourceData();
            if (canShow()) {
                showView();
            } else if (canShowLockScreen()) {
                addLockscreenView();
            } else {
                hideView();
                removeLockscreenView();
            }
        }
    }

    /**
     * Example: screen on, layer enabled, SHOW_VIZ set, music active and landscape with
     * HIDE_ON_LANDSCAPE set fails the landscape test, so the result is false.
     */
    private boolean canShow() {
        if (powerManager.isInteractive()
                && !settings.getBool("NO_AUDIO_FX_LAYER")
                && settings.getBool("SHOW_VIZ")
                && audioManager.isMusicActive()
                && (!settings.getBool("HIDE_ON_LANDSCAPE") || !isLandscape)
                && (!settings.getBool("HIDE_ON_FULLSCREEN") || !isFullscreen)) {

            // In media-only mode, SOURCE_PKGS is used when it is not empty, otherwise
            // MEDIA_APP_PKGS, which updateAudioSourceData keeps growing. For example, with an
            // empty SOURCE_PKGS and a source already recorded in MEDIA_APP_PKGS, the check passes.
            if (settings.getBool("IS_ONLY_MEDIA_APPS") && !settings.getStrSet(Commons.isNullOrEmpty(settings.getStrSet("SOURCE_PKGS"))
                    ? "MEDIA_APP_PKGS"
                    : "SOURCE_PKGS").contains(audioSourcePkg)) {
                return false;
            }

            // With homescreen-only set, the view shows only while the foreground package is listed
            // in SHOW_ON_PKGS.
            return !settings.getBool("SHOW_ONLY_ON_HOMESCREEN")
                    || settings.getStrSet("SHOW_ON_PKGS").contains(Commons.getTopPackage(ctx));
        }
        return false;
    }

    /**
     * Each detected audio source is appended once to MEDIA_APP_PKGS, and the list is written back
     * on every call, even when nothing was added.
     */
    private void updateAudioSourceData() {
        if (Commons.isNotificationServiceEnabled(ctx)) {
            audioSourcePkg = Commons.getActiveAudioSource(ctx);
            List<String> mediaAppPkgs = settings.getStrSet("MEDIA_APP_PKGS");
            if (mediaAppPkgs == null) {
                mediaAppPkgs = new ArrayList<>();
            }

            if (!Commons.isNullOrEmpty(audioSourcePkg) && !mediaAppPkgs.contains(audioSourcePkg)) {
                mediaAppPkgs.add(audioSourcePkg);
            }
            settings.setStrSet("MEDIA_APP_PKGS", mediaAppPkgs);
        }
    }

    /**
     * Reads the live design through a new DatabaseUtil each call and gives the same render data to
     * both views. Any failure leaves the views as they were.
     */
    public void updateRendererData() {
        try {
            DatabaseUtil databaseUtil = new DatabaseUtil(ctx);
            DesignData currentDesign = databaseUtil.getLiveData();
            vizView.refresh(currentDesign.getRenderData());
            vizLockscreenView.refresh(currentDesign.getRenderData());
        } catch (Exception ignore) {
        }
    }

    /**
     * Only removes the lockscreen view, and only when hiding on the lockscreen is enabled. It does
     * not re-lay it out.
     */
    public void updateVizPositionForLockScreen() {
        if (settings.getBool("KEY_HIDE_ON_LOCKSCREEN")) {
            removeLockscreenView();
        }
    }

    public void updateVizPosition() {
        updateVizPos();
    }

    /**
     * Starts from zero offsets, END|TOP gravity and the full display size, then applies
     * adjustments. Example: VIZ_POSITION 1 in portrait with a 48 px nav bar gives y = -48, and a
     * POSITION_ADJUSTMENT_VAL of 10 then makes y = -58.
     */
    private void updateVizPos() {
        try {
            WindowManager.LayoutParams params = layoutParams;
            params.y = 0;
            params.x = 0;
            params.gravity = GravityCompat.END | Gravity.TOP;
            params.height = Commons.getDisplayHeight(windowManager);
            params.width = Commons.getDisplayWidth(windowManager);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                params.alpha = 0.8f;
            }

            if (settings.getInt("VIZ_POSITION") == 1 && !isLandscape) {
                params.y = -Commons.getNavBarHeight(ctx);
            }

            // With button navigation in non-fullscreen landscape, gravity is replaced outright,
            // dropping TOP. The view goes to START, or to END when the display is rotated 270
            // degrees on API above 25.
            if (!Commons.isGestureNavigationOn(ctx) && !isFullscreen && isLandscape) {
                params.gravity = GravityCompat.START;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                    params.gravity = GravityCompat.END;
                }
            }

            // Both user adjustments are subtracted after the base offset, so they add on top of
            // the nav-bar shift.
            params.y -= settings.getInt("POSITION_ADJUSTMENT_VAL");
            params.x -= settings.getInt("POSITION_ADJUSTMENT_VAL_X");
            // Also adds the main view when it is not yet attached, which is how showView first
            // puts it on screen.
            updateViewLayout(params);
            vizView.updateChangeListener();
        } catch (Exception ignore) {
        }
    }

    private WindowManager.LayoutParams getClickableLayoutParams(boolean isFullscreen, boolean isLandscape) {
        // Uses the hide-on-keys variant when VIZ_POSITION is 1, in landscape or in fullscreen.
        // The returned object is a shared field that callers mutate.
        return settings.getInt("VIZ_POSITION") == 1 || isLandscape || isFullscreen ? layoutParamsHideOnKeysClickable : layoutParamsClickable;
    }

    /**
     * In landscape it uses bottom gravity with zero offsets and no user adjustments. In portrait
     * the base y depends on API level and HAS_SOFT_NAV, and VIZ_POSITION 2 replaces it with minus
     * the status bar height. Example: above M with soft nav, a 48 px nav bar and an adjustment of
     * 5 gives y = 43. Unlike the main view, x is set to the X adjustment rather than reduced by
     * it.
     */
    private void updateLockscreenLayout(boolean isLandscape) {
        try {
            WindowManager.LayoutParams params = layoutParamsLockScreen;
            if (isLandscape) {
                params.gravity = Gravity.BOTTOM;
                params.x = 0;
                params.y = 0;
            } else {
                params.gravity = Gravity.TOP;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    params.y = settings.getBool("HAS_SOFT_NAV")
                            ? Commons.getStatusBarHeight(ctx)
                            : (settings.getBool("KEY_LOCKSCREEN_ADJUST")
                            ? -Commons.getStatusBarHeight(ctx)
                            : 0);
                } else {
                    params.y = settings.getBool("HAS_SOFT_NAV") ? Commons.getNavBarHeight(ctx) : 0;
                }

                if (settings.getInt("VIZ_POSITION") == 2) {
                    params.y = -Commons.getStatusBarHeight(ctx);
                }

                params.y -= settings.getInt("POSITION_ADJUSTMENT_VAL");
                params.x = settings.getInt("POSITION_ADJUSTMENT_VAL_X");
            }
            // Throws if the lockscreen view is not attached. That exception is ignored, so an
            // orientation change before the view is added has no effect.
            windowManager.updateViewLayout((View) vizLockscreenView, params);
            vizLockscreenView.updateChangeListener();
        } catch (Exception ignore) {
        }
    }

    /**
     * An attached view is updated in place. Otherwise it is removed, ignoring failure, and then
     * added with the given parameters.
     */
    private void updateViewLayout(WindowManager.LayoutParams layoutParams) {
        if (vizView != null) {
            View child = (View) vizView;
            if (child.getParent() != null) {
                windowManager.updateViewLayout(child, layoutParams);
            } else {
                try {
                    windowManager.removeViewImmediate(child);
                } catch (Exception ignore) {
                }
                windowManager.addView(child, layoutParams);
            }
        }
    }

    /**
     * Both helpers only toggle visibility; no animation is started.
     */
    private void enterAnim() {
        vizView.setVisibility(View.VISIBLE);
    }

    private void exitAnim() {
        vizView.setVisibility(View.GONE);
    }

    /**
     * The first show needs access. It lays out and adds the window, refreshes render data, links
     * the view and calls start(true). While already showing, it only calls start(false). Without
     * access, it records that and hides the view.
     */
    private void showView() {
        try {
            if (!isShowing) {
                if (Commons.hasRequiredAccess(ctx)) {
                    hasViewAccess = true;
                    isShowing = true;
                    isViewForActivity = false;
                    updateVizPosition();
                    updateRendererData();
                    vizData.linkView(vizView);
                    vizData.start(true);
                    enterAnim();
                    return;
                }
                hasViewAccess = false;
                hideView();
            } else if (hasViewAccess) {
                vizData.start(false);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * isViewForActivity is set before the access check, so the poller stops acting even when
     * access is missing. Showing here forces the generator on but does not update position or
     * render data.
     */
    public void showViewForActivity(boolean show) {
        try {
            isViewForActivity = true;
            if (Commons.hasRequiredAccess(ctx)) {
                if (show) {
                    isShowing = true;
                    vizData.start(true);
                    vizData.setForceShow(true);
                    vizData.linkView(vizView);
                    enterAnim();
                    return;
                }
                hideView();
            }
        } catch (Exception ignore) {
        }
    }

    public void updateAudioRate() {
        if (vizData != null) {
            vizData.updateAudioRate();
        }
    }

    /**
     * Hands control back to the normal rules and re-evaluates after one second through
     * hideViewRunnable.
     */
    public void hideViewForActivity() {
        isViewForActivity = false;
        vizData.setForceShow(false);
        handler.postDelayed(hideViewRunnable, 1000L);
    }

    /**
     * isShowing is cleared even if hiding or stopping throws.
     */
    private void hideView() {
        try {
            exitAnim();
            vizData.unlinkView(vizView);
            vizData.stop();
        } catch (Exception ignore) {
        }
        isShowing = false;
    }

    /**
     * All steps share one try block, so the first failure skips the rest. Because canRun is false,
     * the poller stops after its next run.
     */
    public void destroyHelper() {
        try {
            unregisterHeadPhoneListener();
            unregisterLockscreenListener();
            ctx.getApplicationContext().unregisterReceiver(installReceiver);
            stopTimer();
            vizView.destroy();
            vizLockscreenView.destroy();
            // Views are unlinked before the generator is stopped and destroyed. The main view is
            // removed only when attached, so the lockscreen view is still removed; removeView
            // throws for a view that isn't attached, but _INSTANCE is cleared regardless.
            vizData.unlinkView(vizView);
            vizData.unlinkView(vizLockscreenView);

            vizData.stop();
            vizData.destroy();
            if (((View) vizView).getParent() != null) windowManager.removeView((View) vizView);
            windowManager.removeView((View) vizLockscreenView);
        } catch (Exception ignore) {
        }
        _INSTANCE = null;
    }

    /**
     * On plug-in (state 1), a multiplier of 1.0 is raised to 1.2 and marked as auto-modified. On
     * unplug (state 0), it is reverted only if it was auto-modified and is still 1.2, so a value
     * the user changed while plugged in is kept. Other states, including -1 when the extra is
     * missing, change nothing.
     */
    private class HeadPhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                if (state != 0) {
                    if (state == 1 && settings.getFloat("HEIGHT_MULTIPLIER") == 1.0f) {
                        settings.setFloat("HEIGHT_MULTIPLIER", 1.2f);
                        settings.setBool("AUTO_MODIFIED_HEIGHT", true);
                        updateRendererData();
                    }
                } else if (settings.getBool("AUTO_MODIFIED_HEIGHT")) {
                    settings.setBool("AUTO_MODIFIED_HEIGHT", false);
                    if (settings.getFloat("HEIGHT_MULTIPLIER") == 1.2f) {
                        settings.setFloat("HEIGHT_MULTIPLIER", 1.0f);
                        updateRendererData();
                    }
                }
            }
        }
    }

    /**
     * Screen on adds the lockscreen view only when canShowLockScreen holds; otherwise the poller
     * decides later. User present or screen off removes it and re-runs the normal visibility
     * decision.
     */
    private class LockScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (canShowLockScreen() && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                addLockscreenView();
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                removeLockscreenView();
                handleViewVisibility();
            }
        }
    }
}
