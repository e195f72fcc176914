package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A row of filled circles that grow with the values.
 */
public class StaticFillCircleRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, false, false, true);
    }
}
