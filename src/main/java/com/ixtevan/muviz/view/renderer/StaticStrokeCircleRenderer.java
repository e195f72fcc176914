package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A row of rings that grow with the values.
 */
public class StaticStrokeCircleRenderer extends Renderer {

    public StaticStrokeCircleRenderer() {
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        dots(canvas, paint, false, false, true);
    }
}
