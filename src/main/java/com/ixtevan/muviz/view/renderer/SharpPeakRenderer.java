package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A filled range of straight-edged peaks.
 */
public class SharpPeakRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        curve(canvas, paint, false, FILL);
    }
}
