package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A row of square outlines that grow with the values.
 */
public class StaticStrokeSquareRenderer extends Renderer {

    public StaticStrokeSquareRenderer() {
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, true, false, true);
    }
}
