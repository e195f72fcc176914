/*
 * Builds one closed loop of quadratic curves from the points ax and ay return for radius + v[i].
 * It then adds a circle of that radius at cx, cy. The even-odd fill leaves unpainted any area that
 * lies inside both shapes.
 */
package com.ixtevan.muviz.view.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A smooth wave ring around the centre.
 */
public class WaveAroundRenderer extends Renderer {

    public WaveAroundRenderer() {
        around = true;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        int n = v.length;
        path.rewind();
        // Starts at the midpoint between the last and first points, so the final quadTo (i = n-1,
        // j = 0) ends exactly there and the loop joins without a corner. v must hold at least one
        // value.
        path.moveTo((ax(n - 1, radius + v[n - 1]) + ax(0, radius + v[0])) / 2,
                (ay(n - 1, radius + v[n - 1]) + ay(0, radius + v[0])) / 2);
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            // Each point acts as the control point and the midpoint to the next point as the end.
            // The curve passes through the midpoints and bends toward the points.
            path.quadTo(ax(i, radius + v[i]), ay(i, radius + v[i]),
                    (ax(i, radius + v[i]) + ax(j, radius + v[j])) / 2,
                    (ay(i, radius + v[i]) + ay(j, radius + v[j])) / 2);
        }
        path.close();
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
    }
}
