/*
 * Draws one ring per value, lifted off the bottom edge by that value, always at the same size.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Rings that rise with the values.
 */
public class MovingStrokeCircleRenderer extends Renderer {

    public MovingStrokeCircleRenderer() {
        // With stroke set, render() paints outlines thick wide.
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, false, true, false);
    }
}
