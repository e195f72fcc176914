package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A line along the bottom edge that grows from the centre with the loudness.
 */
public class MagLineRenderer extends Renderer {

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        canvas.drawRect(cx - w * level / 2, base - barW, cx + w * level / 2, base, paint);
    }
}
