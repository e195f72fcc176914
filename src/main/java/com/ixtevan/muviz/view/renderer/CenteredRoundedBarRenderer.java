package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Round-ended bars growing both ways from the middle of the band.
 */
public class CenteredRoundedBarRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        bars(canvas, paint, barW / 2, true);
    }
}
