/*
 * Draws this layer by handing the inherited bars helper barW / 2 and false.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bars with round ends.
 */
public class RoundedBarRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        bars(canvas, paint, barW / 2, false);
    }
}
