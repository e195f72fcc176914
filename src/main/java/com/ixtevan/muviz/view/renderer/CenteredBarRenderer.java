package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bars growing both ways from the middle of the band.
 */
public class CenteredBarRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        bars(canvas, paint, 0, true);
    }
}
