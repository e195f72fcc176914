package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Two lines along the bottom edge that grow from the sides with the loudness.
 */
public class MagSplitLineRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        float len = w * level / 2;
        canvas.drawRect(0, base - barW, len, base, paint);
        canvas.drawRect(w - len, base - barW, w, base, paint);
    }
}
