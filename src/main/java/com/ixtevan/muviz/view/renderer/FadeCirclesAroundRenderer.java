package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Dots in a ring around the centre that grow and light up with the values.
 */
public class FadeCirclesAroundRenderer extends Renderer {

    public FadeCirclesAroundRenderer() {
        around = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        int alpha = paint.getAlpha();
        for (int i = 0; i < v.length; i++) {
            float f = v[i] / maxH;
            paint.setAlpha((int) (alpha * (0.15f + 0.85f * f)));
            canvas.drawCircle(ax(i, radius), ay(i, radius), barW / 2 * (0.4f + 0.6f * f), paint);
        }
        paint.setAlpha(alpha);
    }
}
