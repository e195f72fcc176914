/*
 * Sets the inherited stroke flag at construction, then draws through curve with its flag true and
 * mode LINE.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A smooth line through the values.
 */
public class RoundedLineRenderer extends Renderer {

    public RoundedLineRenderer() {
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        curve(canvas, paint, true, LINE);
    }
}
