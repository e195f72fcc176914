/*
 * Robolectric tests that rasterize an AppVizView into a 400 by 200 bitmap and inspect its pixels.
 * draw() sizes and lays out the view exactly, hands it the layers, waits past the start-up frame
 * delay, feeds at most one audio frame and draws. count and topRow then read the row-major ARGB
 * array. The tests check that each registered shape draws something distinct, that two layers both
 * show, that having no frame draws the same still picture each time, that a silent frame draws
 * nothing, and that transparency and the height multiplier scale the output. A last test checks
 * RendererDetailsBean equality.
 */
package com.ixtevan.muviz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererDetailsBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Native graphics mode makes Canvas draw real pixels into the bitmap, which every pixel count here
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppVizViewTest {

    /**
     * Pixel (x, y) is at index y * W + x in the arrays read below.
     */
    private static final int W = 400, H = 200;
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static RendererBean layer(int shape, int color) {
        RendererBean bean = new RendererBean(shape);
        bean.setColor(color);
        return bean;
    }

    /**
     * Lays out an AppVizView, gives it the design and one frame (none when null, as in a list
     * row), and draws it into a bitmap.
     */
    private int[] draw(byte[] frame, RendererBean... layers) {
        AppVizView view = new AppVizView(ctx);
        // EXACTLY specs plus layout fix the view at W by H, so its drawing fills the same bitmap
        // size every time.
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        view.refresh(Arrays.asList(layers));
        // AppVizView drops frames that come within FRAME_DELAY ms (real time) of its creation.
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (frame != null) view.refresh(frame, 1);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[W * H];
        // Copies every pixel as a packed ARGB int, one row of W ints after another.
        bitmap.getPixels(pixels, 0, W, 0, 0, W, H);
        return pixels;
    }

    /**
     * Counts pixels with any alpha. When rgb is 0, every visible pixel counts; otherwise only
     * those whose low 24 bits match exactly, so blended edge pixels of other shades are left out.
     */
    private static int count(int[] pixels, int rgb) {
        int n = 0;
        for (int p : pixels) {
            if (Color.alpha(p) > 0 && (rgb == 0 || (p & 0xFFFFFF) == rgb)) n++;
        }
        return n;
    }

    /**
     * Returns the first row holding a visible pixel, or H for a blank image, so H minus the result
     * is the drawn height (0 when empty).
     */
    private static int topRow(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) > 0) return i / W;
        }
        return H;
    }

    @Test
    public void everyShapeDrawsItsOwnPixels() {
        byte[] frame = RendererProp.getOneDefaultData(ctx, 0);
        List<int[]> drawn = new ArrayList<>();
        List<Integer> shapes = new ArrayList<>();
        // Each registered shape is drawn alone in red from the same frame, must show more than 30
        // visible pixels, and must differ from every shape drawn before it.
        for (Map.Entry<Integer, ?> entry : RendererProp.RENDERER_CLASSES.entrySet()) {
            int[] pixels = draw(frame, layer(entry.getKey(), Color.RED));
            assertTrue("shape " + entry.getKey() + " draws nothing", count(pixels, 0) > 30);
            for (int i = 0; i < drawn.size(); i++) {
                assertFalse("shapes " + shapes.get(i) + " and " + entry.getKey() + " look the same",
                        Arrays.equals(drawn.get(i), pixels));
            }
            drawn.add(pixels);
            shapes.add(entry.getKey());
        }
        // The expected count is tied to the size of RENDERER_CLASSES, so adding a shape changes
        // this number.
        assertEquals(41, drawn.size());
    }

    @Test
    public void twoLayersDrawBoth() {
        int[] pixels = draw(RendererProp.getOneDefaultData(ctx, 1),
                layer(RendererProp.SHAPE_BAR_ID, Color.RED),
                layer(RendererProp.WAVE_AROUND_ID, Color.BLUE));
        assertTrue(count(pixels, 0xFF0000) > 100);
        assertTrue(count(pixels, 0x0000FF) > 100);
    }

    @Test
    public void designWithoutAudioDrawsStill() {
        // No frame is given, as in a list row, yet the bars still draw. Two separate views give
        // identical pixels, so the still picture has no randomness.
        int[] pixels = draw(null, layer(RendererProp.SHAPE_BAR_ID, Color.RED));
        assertTrue(count(pixels, 0xFF0000) > 100);
        assertTrue(Arrays.equals(pixels, draw(null, layer(RendererProp.SHAPE_BAR_ID, Color.RED))));
    }

    @Test
    public void silentFrameDrawsNoBars() {
        // With an all-zero frame the bars have no height, so not one pixel is visible.
        int[] pixels = draw(RendererProp.getZeroData(ctx), layer(RendererProp.SHAPE_BAR_ID, Color.RED));
        assertEquals(0, count(pixels, 0));
    }

    @Test
    public void transparencyAndHeightMultiplierApply() {
        byte[] frame = RendererProp.getOneDefaultData(ctx, 2);
        int[] plain = draw(frame, layer(RendererProp.SHAPE_BAR_ID, Color.RED));

        RendererBean faded = layer(RendererProp.SHAPE_BAR_ID, Color.RED);
        faded.setTransparency(60);
        int[] pixels = draw(frame, faded);
        // The bottom row crosses every bar: 40% of 255 is 102.
        int alpha = 0;
        // Taking the maximum over the row lets blended edge pixels, which are fainter, be ignored.
        for (int x = 0; x < W; x++) alpha = Math.max(alpha, Color.alpha(pixels[(H - 1) * W + x]));
        assertEquals(102, alpha, 2);

        // With the multiplier at 2, the drawn height must double. For example, if the plain bars
        // reach row 150 (50 rows high), the tall ones should reach about row 100.
        new Settings(ctx).setFloat("HEIGHT_MULTIPLIER", 2f);
        int[] tall = draw(frame, layer(RendererProp.SHAPE_BAR_ID, Color.RED));
        assertEquals(2f, (H - topRow(tall)) / (float) (H - topRow(plain)), 0.1f);
    }

    /** Feed items are equal when they draw the same design; anything else is unequal. */
    @Test
    public void feedItemsCompareByTheirDesign() {
        RendererDetailsBean item = new RendererDetailsBean(), same = new RendererDetailsBean();
        item.setData(Arrays.asList(layer(RendererProp.SHAPE_BAR_ID, Color.RED)));
        same.setData(Arrays.asList(layer(RendererProp.SHAPE_BAR_ID, Color.RED)));
        // Two beans holding equal layer lists are equal. A bean with no data is unequal in both
        // directions, and so are a String and null.
        assertTrue(item.equals(same));
        RendererDetailsBean unset = new RendererDetailsBean();
        assertFalse(item.equals(unset));
        assertFalse(unset.equals(item));
        assertFalse(item.equals("item"));
        assertFalse(item.equals(null));
    }
}
