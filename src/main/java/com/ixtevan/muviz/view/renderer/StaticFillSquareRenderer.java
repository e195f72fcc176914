package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A row of filled squares that grow with the values.
 */
public class StaticFillSquareRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, true, false, true);
    }
}
