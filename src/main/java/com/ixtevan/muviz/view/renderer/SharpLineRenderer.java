/*
 * Sets the inherited stroke flag at construction, then draws through curve with mode LINE. Only
 * the false flag differs from RoundedLineRenderer.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A straight-edged line through the values.
 */
public class SharpLineRenderer extends Renderer {

    public SharpLineRenderer() {
        stroke = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        curve(canvas, paint, false, LINE);
    }
}
