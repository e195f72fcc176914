/*
 * Draws one dot per value on a ring around the centre; setting around makes render() compute v as
 * points around the centre.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Dots around the centre, pushed out by the values.
 */
public class CirclesAroundRenderer extends Renderer {

    public CirclesAroundRenderer() {
        around = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < v.length; i++) {
            // At distance radius + v[i], silence leaves a dot on the ring and a full value pushes
            // it maxH further out.
            canvas.drawCircle(ax(i, radius + v[i]), ay(i, radius + v[i]), barW / 2, paint);
        }
    }
}
