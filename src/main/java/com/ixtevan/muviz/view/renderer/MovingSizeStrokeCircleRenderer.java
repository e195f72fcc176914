package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Rings that rise and grow with the values.
 */
public class MovingSizeStrokeCircleRenderer extends Renderer {

    public MovingSizeStrokeCircleRenderer() {
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, false, true, true);
    }
}
