/*
 * Draws this layer by calling the inherited stack helper with its flag true.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Columns of stacked dots.
 */
public class StackedCircleRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        stack(canvas, paint, true);
    }
}
