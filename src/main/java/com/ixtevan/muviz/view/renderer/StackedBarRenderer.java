package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bars built of stacked blocks, like a level meter.
 */
public class StackedBarRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        stack(canvas, paint, false);
    }
}
