package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A filled range of rounded hills.
 */
public class RoundedPeakRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        curve(canvas, paint, true, FILL);
    }
}
