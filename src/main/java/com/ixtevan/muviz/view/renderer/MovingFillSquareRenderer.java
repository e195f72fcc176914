package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Filled squares that rise with the values.
 */
public class MovingFillSquareRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, true, true, false);
    }
}
