/*
 * Checks that the RandDataGenerator instance, once started, hands frames to linked views on the
 * main looper at a steady rate, marks each with sum 1 and sends nothing after stop. It reuses
 * VizDataGeneratorTest's FrameView recorder and moves time with Robolectric's main looper clock.
 */
package com.ixtevan.muviz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RandDataGeneratorTest {

    @Test
    public void feedsLinkedViewsUntilStopped() {
        RandDataGenerator rand = RandDataGenerator.getInstance(RuntimeEnvironment.getApplication());
        VizDataGeneratorTest.FrameView view = new VizDataGeneratorTest.FrameView();
        rand.linkView(view);
        rand.start();
        // A second start (every onResume calls it) must not queue a second loop.
        rand.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One frame per 25 ms.
        assertTrue(view.frames >= 39 && view.frames <= 41);
        assertEquals(1, view.lastSum);
        boolean nonZero = false;
        for (byte b : view.last) nonZero |= b != 0;
        assertTrue(nonZero);

        rand.stop();
        int frames = view.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Another 500 ms passes after stop without a single new frame.
        assertEquals(frames, view.frames);
        rand.unlinkView(view);
    }
}
