/*
 * Drives the overlay service under Robolectric and checks what the user would see. Most tests
 * start AppService through Commons, as the app does, then send action codes through the same
 * started-service path and check window views, Settings values, drawn pixels and the services
 * started or stopped. setUp gives each test a device state: overlay and audio permissions granted,
 * music playing, and the companion app unbindable. It also clears three singletons so they are
 * rebuilt against the current context. Native graphics mode lets bitmaps be compared pixel by
 * pixel, and an animator duration scale of 0 lets the looper idle.
 */
package com.ixtevan.muviz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import org.robolectric.RuntimeEnvironment;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.HomeActivity;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.DatabaseUtil;
import com.ixtevan.muviz.util.NotificationUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.AppVizView;
import com.ixtevan.muviz.view.OverlayLayout;
import com.ixtevan.muviz.view.VizDataGenerator;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/**
 * The overlay service: AppService and ServiceHelper with the Visualizer fallback, the random
 * mode prompt, ProxyService, the accessibility service and the install receiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppServiceTest.DeviceVisualizer.class)
public class AppServiceTest {

    /** Robolectric leaves these static natives unanswered; a device gives its capture limits. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Reports the capture size range 128..1024 to code that sizes its Visualizer capture; the
         * first test sizes its fft array from the capture size that results.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        /**
         * Visualizer rates are in milliHertz, so 20000 means at most 20 captures per second.
         */
        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    private Application app;
    private Settings settings;
    private AudioManager audioManager;
    /**
     * Set only by startService; a new test instance starts with it null, so tearDown skips it in
     * tests that never start AppService.
     */
    private ServiceController<AppService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = new Settings(app);
        // RECORD_AUDIO and, two lines down, overlay drawing are both granted, so the service
        // starts as on a device where the user allowed both.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music reported as playing at volume 5; the visibility test later switches music off to
        // check that the view hides.
        shadowOf(audioManager).setIsMusicActive(true);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The companion app is not installed: binding to it fails, as on a device without it.
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.sparkine.muvizedge",
                "com.sparkine.muvizedge.service.IpcService"));
        settings.setBool("SHOW_VIZ", true);
        // Process-wide singletons would keep the previous test's context.
        ReflectionHelpers.setStaticField(ServiceHelper.class, "_INSTANCE", null);
        ReflectionHelpers.setStaticField(VizDataGenerator.class, "_INSTANCE", null);
        ReflectionHelpers.setStaticField(NotificationUtil.class, "_INSTANCE", null);
        // The generator restarts its animator on every tick, so the looper would never idle;
        // at scale 0 each animation jumps to its end frame.
        setDurationScale(0f);
    }

    @After
    public void tearDown() {
        // Destroying runs AppService's onDestroy, so the service is torn down before the next test
        // clears and rebuilds the singletons.
        if (controller != null) controller.destroy();
        // The scale is static in ValueAnimator and would otherwise carry over to later tests in
        // the same process.
        setDurationScale(1f);
    }

    /**
     * setDurationScale is a hidden static, so it is called by reflection with its float parameter
     * type given explicitly.
     */
    private static void setDurationScale(float scale) {
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, scale));
    }

    /** Starts AppService the way the app does and lets the visibility poller run. */
    private AppService startService() {
        // Robolectric records started services instead of running them, so the recorded AppService
        // intent is used to build the service by hand with start id 1.
        Commons.startAppService(app);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
        // ProxyService, started beside it, is run in its own test.
        assertEquals(ProxyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // 100 ms of looper time lets the visibility checks posted at start run before the test
        // looks at the views.
        idle(100);
        return controller.get();
    }

    private void call(int actionType) {
        // The recorded start intent carries the action code; delivering it to the existing
        // controller acts like a repeat start of the running service.
        Commons.sendServiceCall(app, actionType);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Views drop frames closer than FRAME_DELAY in real time, so real time passes too. */
    private void ticks(int n) throws InterruptedException {
        // Each tick sleeps 30 ms of wall time, then advances looper time by 100 ms; three ticks
        // are about 90 ms real and 300 ms looper time.
        for (int i = 0; i < n; i++) {
            Thread.sleep(30);
            idle(100);
        }
    }

    private <T extends View> T windowView(Class<T> type) {
        // Views added through WindowManager are tracked by the shadow; the first one of the type
        // is returned, or null when none is attached.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) return type.cast(view);
        }
        return null;
    }

    private static Bitmap draw(View view) {
        // ARGB_8888 keeps an alpha channel, which lit() counts on.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void startAppServiceShowsTheOverlayFedByVisualizerFft() throws Exception {
        AppService service = startService();
        // A foreground notification shows the service called startForeground during start.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        AppVizView view = windowView(AppVizView.class);
        assertNotNull(view);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);

        // The companion could not be bound, so the data comes from a global Visualizer.
        Visualizer visualizer = ReflectionHelpers.getField(VizDataGenerator.getInstance(app), "mVisualizer");
        assertNotNull(visualizer);
        assertTrue(visualizer.getEnabled());
        final byte[] fft = new byte[visualizer.getCaptureSize()];
        int sum = 0;
        // Each byte is i % 97, so values stay in 0..96 and fit a signed byte; sum adds the stored
        // bytes, e.g. the first 97 add 0+1+...+96 = 4656.
        for (int i = 0; i < fft.length; i++) sum += fft[i] = (byte) (i % 97);
        ShadowVisualizer shadowVisualizer = Shadow.extract(visualizer);
        shadowVisualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] out) {
                // Copies no more than the shorter length, so a capture buffer of another size
                // can't overflow.
                System.arraycopy(fft, 0, out, 0, Math.min(fft.length, out.length));
                return Visualizer.SUCCESS;
            }
        });
        // Delivers one capture from the source above to the Visualizer's listener.
        shadowVisualizer.triggerDataCapture();
        ticks(3);
        assertEquals(View.VISIBLE, view.getVisibility());

        // The overlay draws what the same design draws from these FFT bytes.
        AppVizView expected = new AppVizView(app);
        expected.refresh(new DatabaseUtil(app).getLiveData().getRenderData());
        expected.layout(0, 0, view.getWidth(), view.getHeight());
        // Waited so this refresh is not dropped as a frame too close to the previous one.
        Thread.sleep(30);
        expected.refresh(fft, sum);
        assertTrue(draw(expected).sameAs(draw(view)));

        // On the status bar (position 2) the bars hang from the top edge; 0 and 1 stand on the bottom.
        for (int position = 2; position >= 0; position--) {
            settings.setInt("VIZ_POSITION", position);
            call(ServiceHelper.UPDATE_POSITION);
            call(ServiceHelper.UPDATE_RENDERER_DATA);
            // Two ticks let new frames draw after both calls before the bitmap is read.
            ticks(2);
            Bitmap bitmap = draw(view);
            // A quarter of the height: for a height of 200, the top band is rows 0..49 and the
            // bottom band rows 150..199.
            int band = bitmap.getHeight() / 4;
            int top = lit(bitmap, 0, band), bottom = lit(bitmap, bitmap.getHeight() - band, bitmap.getHeight());
            assertTrue("position " + position, position == 2 ? top > 0 && bottom == 0 : top == 0 && bottom > 0);
        }
    }

    /** Lit pixels of the bitmap in rows from..to. */
    private static int lit(Bitmap bitmap, int from, int to) {
        int n = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The unsigned shift keeps only the alpha byte, so any non-transparent pixel
                // counts, whatever its colour.
                if (bitmap.getPixel(x, y) >>> 24 > 0) n++;
            }
        }
        return n;
    }

    @Test
    public void actionsChangePositionDesignVisibilityAndRate() throws Exception {
        startService();
        AppVizView view = windowView(AppVizView.class);

        settings.setInt("POSITION_ADJUSTMENT_VAL", 10);
        settings.setInt("POSITION_ADJUSTMENT_VAL_X", 4);
        call(ServiceHelper.UPDATE_POSITION);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // The stored offsets come back negated: 10 becomes y = -10 and 4 becomes x = -4.
        assertEquals(-10, params.y);
        assertEquals(-4, params.x);
        // Offsets are applied once, not added up over calls.
        call(ServiceHelper.UPDATE_POSITION);
        assertEquals(-10, params.y);

        ticks(2);
        Bitmap before = draw(view);
        // Replacing the live design with a single centered-bar renderer must change the drawn
        // frame once UPDATE_RENDERER_DATA reloads it.
        new DatabaseUtil(app).setLiveData(Collections.singletonList(
                new RendererBean(RendererProp.SHAPE_CENTERED_BAR_ID)));
        call(ServiceHelper.UPDATE_RENDERER_DATA);
        assertFalse(before.sameAs(draw(view)));

        // An activity forces the overlay on even without music; when it lets go, the view is
        // hidden again.
        shadowOf(audioManager).setIsMusicActive(false);
        call(ServiceHelper.FORCE_SHOW_VIEW_FOR_ACTIVITY);
        // 5000 ms gives any delayed hide a chance to run; the view must still be visible while
        // forced.
        idle(5000);
        assertEquals(View.VISIBLE, view.getVisibility());
        call(ServiceHelper.HIDE_VIEW_FOR_ACTIVITY);
        // 1100 ms after release is enough for the view to be hidden.
        idle(1100);
        assertEquals(View.GONE, view.getVisibility());

        settings.setInt("AUDIO_RESPONSE_RATE", 50);
        call(ServiceHelper.UPDATE_AUDIO_RATE);
        // The generator was rebuilt in setUp, so this field belongs to the current service.
        assertEquals(50, (int) ReflectionHelpers.getField(VizDataGenerator.getInstance(app), "audioResponseRate"));
    }

    @Test
    public void silenceWhileMusicPlaysAsksAboutRandomMode() {
        startService();
        // No prompt right after start, while sound is still recent.
        assertNull(windowView(OverlayLayout.class));
        // The generator times silence in real time: the last sound is moved 6 s back.
        VizDataGenerator generator = VizDataGenerator.getInstance(app);
        ReflectionHelpers.setField(generator, "nonZeroTime", System.currentTimeMillis() - 6000);
        // The next visibility check sees 6 s of silence with music active and adds the prompt
        // window.
        idle(100);
        OverlayLayout prompt = windowView(OverlayLayout.class);
        assertNotNull(prompt);

        prompt.findViewById(R.id.dont_show_again_layout).performClick();
        prompt.findViewById(R.id.ok_random).performClick();
        // Clicking the don't-show option and then ok sets only DONT_SHOW_RANDOM and removes the
        // prompt window.
        assertTrue(settings.getBool("DONT_SHOW_RANDOM"));
        assertFalse(settings.getBool("TURN_OFF_RANDOM"));
        assertNull(windowView(OverlayLayout.class));

        // Asked again (action 10), the user turns random mode off: the visualizer is hidden.
        settings.setBool("DONT_SHOW_RANDOM", false);
        call(ServiceHelper.HANDLE_RANDOM);
        prompt = windowView(OverlayLayout.class);
        assertNotNull(prompt);
        prompt.findViewById(R.id.turn_off_random).performClick();
        assertTrue(settings.getBool("TURN_OFF_RANDOM"));
        assertFalse(settings.getBool("DONT_SHOW_RANDOM"));
        assertNull(windowView(OverlayLayout.class));
        // Turning random mode off leaves the overlay INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, windowView(AppVizView.class).getVisibility());
    }

    @Test
    public void lockScreenOverlayKeepsItsOffsetAcrossUnlocks() {
        startService();
        settings.setInt("POSITION_ADJUSTMENT_VAL_X", 4);
        // Makes KeyguardManager report the lock screen as shown, so the screen-on broadcast
        // attaches the lock-screen view.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // The same private view object is checked in both rounds.
        View lockView = ReflectionHelpers.getField(ServiceHelper.getInstance(app), "vizLockscreenView");
        // Two lock/unlock rounds: the second shows x is still 4, neither lost nor added again
        // after the view was removed and re-added.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle(10);
            assertNotNull(lockView.getParent());
            assertEquals(4, ((WindowManager.LayoutParams) lockView.getLayoutParams()).x);
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            idle(10);
            assertNull(lockView.getParent());
        }
    }

    @Test
    public void headphonesRaiseAnUnsavedHeightUntilUnplugged() {
        startService();
        // The state extra is 1 for plugged and 0 for unplugged; the multiplier goes 1.2 and back
        // to 1.0.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(10);
        assertEquals(1.2f, settings.getFloat("HEIGHT_MULTIPLIER"), 0f);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(10);
        assertEquals(1.0f, settings.getFloat("HEIGHT_MULTIPLIER"), 0f);
    }

    @Test
    public void installedHomeScreenAppJoinsShowOnPkgs() {
        startService();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        // Only this package resolves as a home-screen app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);

        // The player is not a home app and is ignored; the launcher is announced twice yet appears
        // once, so duplicates are not stored.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.player")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.launcher")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.launcher")));
        idle(10);
        assertEquals(Collections.singletonList("com.example.launcher"), settings.getStrSet("SHOW_ON_PKGS"));
    }

    @Test
    public void accessibilityEventOfAnotherAppRecordsTopPackage() {
        // Built on its own, without AppService; the JB subclass is held in a variable of the base
        // type.
        AppAccessibilityService service = Robolectric.buildService(AppAccessibilityServiceJB.class).create().get();
        service.onAccessibilityEvent(event("com.example.player"));
        assertEquals("com.example.player", settings.getStr("TOP_PACKAGE"));
        // Each recorded event also sends AppService a HANDLE_VIEW_VISIBILITY call; -1 would show
        // the extra was absent.
        Intent call = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), call.getComponent().getClassName());
        assertEquals(ServiceHelper.HANDLE_VIEW_VISIBILITY, call.getIntExtra("actionType", -1));

        // In home-screen-only mode the system UI does not count as the app on top.
        settings.setBool("SHOW_ONLY_ON_HOMESCREEN", true);
        // With SHOW_ONLY_ON_HOMESCREEN set, a systemui event leaves the stored top package
        // unchanged.
        service.onAccessibilityEvent(event("com.android.systemui"));
        assertEquals("com.example.player", settings.getStr("TOP_PACKAGE"));
    }

    @Test
    public void enablingTheAccessibilityServiceReturnsToTheApp() {
        AppAccessibilityService service = Robolectric.buildService(AppAccessibilityService.class).create().get();
        settings.setBool("ACCESSIBILITY_TRIGGERED", true);
        android.provider.Settings.Secure.putInt(app.getContentResolver(),
                android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.reader/.ReaderService");
        service.onAccessibilityEvent(event("com.example.player"));
        assertTrue(settings.getBool("ACCESSIBILITY_TRIGGERED"));
        assertNull(shadowOf(app).getNextStartedActivity());

        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.reader/.ReaderService:com.ixtevan.muviz/.service.AppAccessibilityService");
        service.onAccessibilityEvent(event("com.example.player"));
        assertFalse(settings.getBool("ACCESSIBILITY_TRIGGERED"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static AccessibilityEvent event(String pkg) {
        // Window-state-changed is the event type raised when another window comes to the front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        return event;
    }

    @Test
    public void proxyServiceStartedWithTheOverlayRestartsItWhileScreenIsOn() {
        // AppService is never created here; only ProxyService is built, from the second recorded
        // start.
        Commons.startAppService(app);
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ProxyService.class.getName(), start.getComponent().getClassName());
        ServiceController<ProxyService> proxy = Robolectric.buildService(ProxyService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(proxy.get()).getLastForegroundNotification());
        // While the screen is interactive, ProxyService starts AppService again within 10 ms.
        idle(10);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), restart.getComponent().getClassName());

        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(powerManager).setIsInteractive(false);
        // The screen is off and old records are cleared, so 3000 ms without a start shows no
        // restart while the screen is off.
        shadowOf(app).clearStartedServices();
        idle(3000);
        assertNull(shadowOf(app).getNextStartedService());

        // Stopping the overlay stops both; once Android ends ProxyService, nothing restarts AppService.
        shadowOf(powerManager).setIsInteractive(true);
        Commons.stopAppService(app);
        // Stops arrive in this order: ProxyService first, then AppService.
        assertEquals(ProxyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the controller plays the part of Android ending ProxyService.
        proxy.destroy();
        idle(3000);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationAccessDialogOpensSettingsAfterDelay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Commons.openNotificationAccessSettings(activity, 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Visualizer"));
        // Nothing opens at 2900 ms, but by 3100 ms the dialog is gone and the settings screen was
        // started for a result.
        idle(2900);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(200);
        assertFalse(dialog.isShowing());
        Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settingsIntent.getAction());
    }
}
