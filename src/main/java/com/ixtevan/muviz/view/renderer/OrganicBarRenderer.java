/*
 * Draws one bell-shaped bar per value that widens into the bottom edge.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bell-shaped bars that flare into the bottom edge.
 */
public class OrganicBarRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < v.length; i++) {
            float l = bx(i), r = l + barW;
            path.rewind();
            // Each bell begins and ends half a spacing outside its bar, so neighbouring bells meet
            // in the gaps.
            path.moveTo(l - space / 2, base);
            // Control points on the bar edges flatten the curve at the base and at the peak v[i].
            path.cubicTo(l, base, l, base - v[i], bcx(i), base - v[i]);
            path.cubicTo(r, base - v[i], r, base, r + space / 2, base);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
