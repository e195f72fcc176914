package com.ixtevan.muviz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.sparkine.muvizedge.service.v1.IpcFftDataListener;
import com.sparkine.muvizedge.service.v1.IpcInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VizDataGeneratorTest {

    /** Records what the generator hands to a linked view. */
    static class FrameView implements IVizView {
        byte[] last;
        int lastSum = -1, frames, beats, beatsOffMain;

        public void refresh() { }
        public void refresh(byte[] bytes, int sum) { last = bytes; lastSum = sum; frames++; }
        public void refresh(List<RendererBean> list) { }
        public void triggerBeat(float mag) {
            beats++;
            if (Looper.myLooper() != Looper.getMainLooper()) beatsOffMain++;
        }
        public void setViewChangeListener(ViewChangeListener listener) { }
        public void updateChangeListener() { }
        public void destroy() { }
        public void setVisibility(int visibility) { }
    }

    private static final ComponentName COMPANION = new ComponentName("com.sparkine.muvizedge",
            "com.sparkine.muvizedge.service.IpcService");
    private final Application app = RuntimeEnvironment.getApplication();
    private final FrameView view = new FrameView();
    private final int[] calls = new int[3];
    private VizDataGenerator gen;

    @Before
    public void setUp() {
        // The generator restarts its ValueAnimator for ever, and Robolectric's Choreographer moves
        // the clock on each frame, so the looper would never idle. With a duration scale of 0 each
        // animation jumps to its end value: every tick hands the target frame to the views.
        setDurationScale(0f);
        // A fresh generator for this test's application (it is a process-wide singleton).
        ReflectionHelpers.setStaticField(VizDataGenerator.class, "_INSTANCE", null);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The companion app is absent, so the generator falls back to the (silent) Visualizer.
        shadowOf(app).declareComponentUnbindable(COMPANION);
        gen = VizDataGenerator.getInstance(app);
        gen.setVisualizerChangeListener(new VisualizerChangeListener() {
            public void onLoading() { calls[0]++; }
            public void onSwitchToRandom() { calls[1]++; }
            public void onSwitchToNormal() { calls[2]++; }
        });
    }

    @After
    public void tearDown() {
        gen.stop();
        gen.destroy();
        setDurationScale(1f);
    }

    private static void setDurationScale(float scale) {
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, scale));
    }

    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The generator times silence with System.currentTimeMillis (real time, not Robolectric's
     * clock), so the last sound is moved back instead of waiting, then one tick runs.
     */
    private void silentFor(long ms) {
        ReflectionHelpers.setField(gen, "nonZeroTime", System.currentTimeMillis() - ms);
        tick();
    }

    private IpcFftDataListener companionListener;

    /** Installs the companion app: binding reaches its service, which has access. */
    private void installCompanion() {
        List<?> unbindable = ReflectionHelpers.callInstanceMethod(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getUnbindableComponents");
        unbindable.clear();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(COMPANION, new IpcInterface.Stub() {
            public boolean hasRequiredAccess() { return true; }
            public void setDataListener(IpcFftDataListener listener) { companionListener = listener; }
        });
    }

    private static boolean isZero(byte[] bytes) {
        for (byte b : bytes) if (b != 0) return false;
        return true;
    }

    @Test
    public void silenceWhileMusicPlaysShowsDefaultDataThenLoadingThenRandom() {
        gen.updateAudioRate();
        gen.linkView(view);
        gen.start(true);
        tick();
        // The silent frames are replaced by default data at once, marked with a sum of 1.
        assertTrue(view.frames > 0);
        assertEquals(1, view.lastSum);
        assertFalse(isZero(view.last));

        silentFor(900);
        assertEquals(0, calls[0]);
        silentFor(1100);
        assertEquals(1, calls[0]);
        silentFor(4900);
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        silentFor(5100);
        silentFor(6000);
        assertEquals(1, calls[1]);
        assertEquals(0, calls[2]);
    }

    @Test
    public void randomTurnedOffKeepsSilence() {
        new Settings(app).setBool("TURN_OFF_RANDOM", true);
        gen.updateAudioRate();
        gen.linkView(view);
        gen.start(true);
        tick();
        assertTrue(view.frames > 0);
        assertEquals(0, view.lastSum);
        assertTrue(isZero(view.last));
    }

    @Test
    public void companionFramesReachViewsOnTheMainThread() throws Exception {
        installCompanion();
        gen.linkView(view);
        gen.start(true);
        tick();
        final byte[] quiet = new byte[64], loud = new byte[64];
        Arrays.fill(quiet, (byte) 1);
        Arrays.fill(loud, (byte) 127);
        // The companion calls back on one of its binder threads.
        Thread binder = new Thread(() -> {
            try {
                companionListener.onData(quiet);
                companionListener.onData(loud);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        binder.start();
        binder.join();
        tick();
        assertTrue(view.beats > 0);
        assertEquals(0, view.beatsOffMain);
    }

    @Test
    public void stopReleasesTheCompanionBindingBeforeItConnects() {
        installCompanion();
        gen.start(true);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        gen.stop();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
