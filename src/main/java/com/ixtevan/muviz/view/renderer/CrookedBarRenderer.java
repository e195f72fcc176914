package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bars leaning left and right in turn.
 */
public class CrookedBarRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < v.length; i++) {
            float lean = (i % 2 == 0 ? 0.3f : -0.3f) * v[i];
            path.rewind();
            path.moveTo(bx(i), base);
            path.lineTo(bx(i) + barW, base);
            path.lineTo(bx(i) + barW + lean, base - v[i]);
            path.lineTo(bx(i) + lean, base - v[i]);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
