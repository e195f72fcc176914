/*
 * Draws one four-sided bar per value on the bottom edge, its top slanting from v[i] at the left to
 * the next value at the right.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bars with slanted tops that run towards the next value.
 */
public class CrookedBarRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < v.length; i++) {
            // The last bar reuses its own value, so its top is flat and the index stays in range.
            float next = v[Math.min(i + 1, v.length - 1)];
            path.rewind();
            path.moveTo(bx(i), base);
            path.lineTo(bx(i) + barW, base);
            path.lineTo(bx(i) + barW, base - next);
            path.lineTo(bx(i), base - v[i]);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
