/*
 * Draws one square outline per value, lifted off the bottom edge by that value, always at the same
 * size.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Square outlines that rise with the values.
 */
public class MovingStrokeSquareRenderer extends Renderer {

    public MovingStrokeSquareRenderer() {
        // With stroke set, render() paints outlines.
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, true, true, false);
    }
}
