package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Filled circles that rise and grow with the values.
 */
public class MovingSizeFillCircleRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, false, true, true);
    }
}
