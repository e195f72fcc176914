package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bars rising from the bottom edge.
 */
public class BarRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        bars(canvas, paint, 0, false);
    }
}
