/*
 * Strokes a dashed curve. Each draw puts a dash pattern on the paint, dashes barW long with gaps
 * of space + barW, then calls curve with flag true in LINE mode.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * A smooth dashed line through the values.
 */
public class SparseLineRenderer extends Renderer {

    public SparseLineRenderer() {
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        paint.setPathEffect(new DashPathEffect(new float[]{barW, space + barW}, 0));
        curve(canvas, paint, true, LINE);
    }
}
