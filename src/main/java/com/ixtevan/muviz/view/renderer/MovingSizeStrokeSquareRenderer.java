package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Square outlines that rise and grow with the values.
 */
public class MovingSizeStrokeSquareRenderer extends Renderer {

    public MovingSizeStrokeSquareRenderer() {
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, true, true, true);
    }
}
