/*
 * Robolectric tests for the static helpers in Commons. The first test covers the access gate,
 * which starts one setup screen per call until every step is done. The others cover the pro checks
 * on shapes, layer lists and designs, the short count formatter, and how VIZ_POSITION picks the
 * overlay height and circular feed designs. Each test writes flags through a Settings built on the
 * same Application that Commons is given, and reads back the screens that Commons started.
 */
package com.ixtevan.muviz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.ixtevan.muviz.activity.IntroActivity;
import com.ixtevan.muviz.activity.PermissionActivity;
import com.ixtevan.muviz.activity.VizPositionActivity;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.dataholder.ShapeContainer;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The shared rules the screens and the service rest on: the gate, pro designs, counts and the
 * overlay's height.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes through this object are what Commons reads back, so setting a key here changes the
     * next checkAccess or isPro result.
     */
    private final Settings settings = new Settings(app);

    /**
     * Pops the next activity Intent that the shadow application recorded and returns its class
     * name, or null if no activity was started. Each call uses up one Intent, so every assertion
     * sees only the screen started by the call just before it.
     */
    private String nextScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void gateShowsIntroThenPermissionsThenPositionInThatOrder() {
        // Nothing is set yet, so the first missing step, the intro, blocks access.
        assertFalse(Commons.checkAccess(app));
        assertEquals(IntroActivity.class.getName(), nextScreen());

        settings.setBool("INTRO_SHOWN", true);
        // With the intro flagged and audio recording granted, the overlay permission is still
        // missing, so the gate stops at the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(Commons.checkAccess(app));
        assertEquals(PermissionActivity.class.getName(), nextScreen());

        // This makes the platform's canDrawOverlays check return true, which leaves only the
        // position choice unmet.
        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(Commons.checkAccess(app));
        assertEquals(VizPositionActivity.class.getName(), nextScreen());

        settings.setBool("VIZ_SELECTION_SHOWN", true);
        // Only when all four conditions hold does checkAccess return true, and then it starts no
        // screen.
        assertTrue(Commons.checkAccess(app));
        assertEquals(null, nextScreen());
    }

    @Test
    public void proShapesStayLockedUntilPurchased() {
        ShapeContainer siri = new ShapeContainer(RendererProp.SHAPE_SIRI_WAVE_ID);
        List<RendererBean> layers = Arrays.asList(new RendererBean(RendererProp.SHAPE_BAR_ID),
                new RendererBean(RendererProp.SHAPE_ORGANIC_BAR_ID));
        DesignData proDesign = new DesignData();
        proDesign.setPro(true);

        // A Siri wave container is pro, an organic bar is not, a bar plus organic bar list is not,
        // and a list holding the around wave is.
        assertTrue(Commons.isPro(siri, app));
        assertFalse(Commons.isPro(new ShapeContainer(RendererProp.SHAPE_ORGANIC_BAR_ID), app));
        assertFalse(Commons.isPro(layers, app));
        assertTrue(Commons.isPro(Collections.singletonList(new RendererBean(RendererProp.WAVE_AROUND_ID)), app));
        // The cast picks the List overload, because a bare null would match more than one isPro
        // signature.
        assertFalse(Commons.isPro((List<RendererBean>) null, app));
        assertTrue(Commons.isPro(proDesign, app));

        // Set here by the test alone: the app never sets it.
        settings.setBool("IS_PURCHASED", true);
        // Once IS_PURCHASED is set, neither the pro shape nor the pro-flagged design counts as
        // pro.
        assertFalse(Commons.isPro(siri, app));
        assertFalse(Commons.isPro(proDesign, app));
    }

    @Test
    public void countsAreShortenedWithOneDecimal() {
        // Values below 1000 stay as they are, and a trailing .0 is dropped (2000 gives 2k). At
        // 123456 no decimal is shown. The sign is kept, and E is the suffix for 10^18, so
        // Long.MIN_VALUE (about -9.22e18) gives -9.2E.
        assertEquals("999", Commons.format(999));
        assertEquals("1.5k", Commons.format(1500));
        assertEquals("2k", Commons.format(2000));
        assertEquals("123k", Commons.format(123456));
        assertEquals("1M", Commons.format(1_000_000));
        assertEquals("-1.5k", Commons.format(-1500));
        assertEquals("-9.2E", Commons.format(Long.MIN_VALUE));
    }

    @Test
    public void overlayHeightFollowsThePosition() {
        settings.setInt("VIZ_POSITION", 2);
        // Position 2 takes the status bar height and position 1 the navigation bar height, both
        // through helpers with a fallback. The positive check at position 1 shows the result is
        // never left at zero here.
        assertEquals(Commons.getStatusBarHeightWithFallback(app), Commons.getOverlayVizHeight(app));
        settings.setInt("VIZ_POSITION", 1);
        assertEquals(Commons.getNavBarHeightWithFallback(app), Commons.getOverlayVizHeight(app));
        assertTrue(Commons.getOverlayVizHeight(app) > 0);

        // Around shapes are circular on the feed, except at the status bar.
        List<RendererBean> around = Collections.singletonList(new RendererBean(RendererProp.WAVE_AROUND_ID));
        assertTrue(Commons.isCircularDesignForFeed(around, settings));
        settings.setInt("VIZ_POSITION", 2);
        assertFalse(Commons.isCircularDesignForFeed(around, settings));
    }
}
