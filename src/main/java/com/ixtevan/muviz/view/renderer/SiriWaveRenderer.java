/*
 * Strokes three sine curves across the width. Each curve is rebuilt in the inherited path and
 * sampled every 4 pixels, and level sets how tall they are.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Three crossing sine waves, tallest in the middle, sized by the loudness.
 */
public class SiriWaveRenderer extends Renderer {

    public SiriWaveRenderer() {
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        // At level 0.5 this gives 0.75 × maxH/2. Any level of 2/3 or more caps it at maxH/2.
        float amp = maxH / 2 * Math.min(1f, level * 1.5f);
        for (int k = 0; k < 3; k++) {
            path.rewind();
            for (int x = 0; x <= w; x += 4) {
                float t = 2f * x / w - 1;
                float att = (float) Math.pow(2 / (2 + Math.pow(t, 4)), 2);
                // Wave k is scaled by 1, 0.7 or 0.4 and spans k+2 half cycles. Each frame moves
                // its phase by 0.1(k+1) rad. At t = 0, att is 1; at t = ±1 it is about 0.44.
                float y = mid + amp * (1 - k * 0.3f) * att
                        * (float) Math.sin((k + 2) * Math.PI * x / w + frame * 0.1f * (k + 1));
                if (x == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
    }
}
