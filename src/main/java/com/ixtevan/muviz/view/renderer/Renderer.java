package com.ixtevan.muviz.view.renderer;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One layer of a design. The base does the shared work: magnitudes from the FFT frame, sizes,
 * colour, transparency, gradient, glow, shadow and the rotation of the shapes drawn around the
 * centre. A subclass only draws its shape in draw(), with the helpers below.
 *
 * Sizes: bar width and spacing are dp; the tallest value is the engine height (the overlay band)
 * x height / DEFAULT_HEIGHT x HEIGHT_MULTIPLIER. Shapes stand on the bottom edge, centred ones
 * on the middle of that band, around shapes circle the centre of the view.
 */
public abstract class Renderer {

    /** log10 of 1 + the largest magnitude of a (re, im) byte pair. */
    private static final double LOG_MAX = Math.log10(1 + 182);
    private static final int MAX_PARTICLES = 300;

    protected Context ctx;
    protected RendererBean bean;
    protected float barW, space, thick;
    private float heightMul = 1f, angle;
    private int baseHeight;
    private byte[] fft;
    private BlurMaskFilter blur;

    /** Set by subclasses: drawn as outlines, with a neon halo, around the centre, with particles. */
    protected boolean stroke, neon, around, particle;

    /** Per frame: view size, tallest value, bottom, middle of the band, centre and radius. */
    protected int w, h, frame;
    protected float maxH, base, mid, cx, cy, radius, level;
    /** Per frame: one value (px, 0..maxH) per bar or per point around the centre. */
    protected float[] v = new float[0];
    private float x0;
    private boolean beat;

    protected final Path path = new Path();
    /** Particles as {x, y, life 0..1}. */
    protected final List<float[]> particles = new ArrayList<>();
    private final Paint paint = new Paint();
    private final Paint extra = new Paint();

    public void init(Context ctx, RendererBean bean, int height, float heightMul) {
        this.ctx = ctx;
        this.bean = bean;
        this.baseHeight = height;
        this.heightMul = heightMul;
        float density = ctx.getResources().getDisplayMetrics().density;
        barW = Math.max(1f, bean.getBarWidth().getWidth() * density);
        space = bean.getSpacing() * density;
        thick = Math.max(1f, barW / 3f);
        blur = new BlurMaskFilter(barW, BlurMaskFilter.Blur.NORMAL);
        angle = bean.getRotation().getRotationAngle();
    }

    public void setData(byte[] bytes, int sum) {
        fft = bytes;
    }

    public void onBeat(float mag) {
        beat = true;
    }

    public void render(Canvas canvas, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        w = width;
        h = height;
        frame++;
        maxH = (baseHeight > 0 ? baseHeight : h) * bean.getHeight()
                / (float) RendererProp.DEFAULT_HEIGHT * heightMul;
        base = h;
        mid = h - maxH / 2f;
        cx = w / 2f;
        cy = h / 2f;
        radius = Math.min(w, h) / 4f;
        if (around) {
            int n = Math.max(4, (int) (2 * Math.PI * radius / (barW + space)));
            float[] half = values((n + 1) / 2);
            v = new float[n];
            for (int i = 0; i < n; i++) {
                v[i] = half[i < half.length ? i : n - 1 - i];
            }
        } else {
            int n = Math.max(1, (int) ((w + space) / (barW + space)));
            v = values(n);
            x0 = (w - (n * (barW + space) - space)) / 2f;
        }
        if (particle) {
            moveParticles();
        }

        int alpha = Math.round(255 * (100 - bean.getTransparency()) / 100f);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(thick);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(bean.getColor());
        paint.setAlpha(alpha);
        if (bean.getGradient().isEnabled()) {
            int start = bean.getGradient().getStartColor(), end = bean.getGradient().getEndColor();
            paint.setShader(around
                    ? new RadialGradient(cx, cy, radius + maxH, new int[]{start, start, end},
                    new float[]{0f, radius / (radius + maxH), 1f}, Shader.TileMode.CLAMP)
                    : new LinearGradient(0, base, 0, base - maxH, start, end, Shader.TileMode.MIRROR));
        }
        int glowColor = bean.getGlow().isEnabled() ? bean.getGlow().getColor() : bean.getColor();

        canvas.save();
        if (around) {
            angle = bean.getRotation().isRotate()
                    ? (angle + bean.getRotation().getRotationSpeed()) % 360
                    : bean.getRotation().getRotationAngle();
            canvas.rotate(angle, cx, cy);
        }
        if (bean.getShadow().isEnabled()) {
            float d = bean.getShadow().getDistance() * ctx.getResources().getDisplayMetrics().density;
            extra.set(paint);
            extra.setShader(null);
            extra.setColor(Color.BLACK);
            extra.setAlpha(alpha / 2);
            canvas.save();
            canvas.translate(d, d);
            draw(canvas, extra);
            canvas.restore();
        }
        if (neon) {
            // A blurred, wider copy in the glow colour under a core lightened towards white.
            extra.set(paint);
            extra.setShader(null);
            extra.setColor(glowColor);
            extra.setAlpha(alpha);
            extra.setStrokeWidth(thick * 3);
            extra.setMaskFilter(blur);
            draw(canvas, extra);
            if (!bean.getGradient().isEnabled()) {
                paint.setColor(mix(bean.getColor(), Color.WHITE));
                paint.setAlpha(alpha);
            }
        }
        if (bean.getGlow().isEnabled()) {
            paint.setShadowLayer(barW, 0, 0, glowColor);
        }
        draw(canvas, paint);
        canvas.restore();
    }

    /** Draws the shape with the given paint; called for the shadow, the halo and the shape. */
    protected abstract void draw(Canvas canvas, Paint paint);

    /**
     * n values from the lower half of the spectrum (magnitudes of the (re, im) pairs after the DC
     * and Nyquist bytes), interpolated between bins, scaled logarithmically and squared (so quiet
     * bins stay low) to 0..maxH.
     */
    private float[] values(int n) {
        float[] out = new float[n];
        level = 0;
        byte[] d = fft;
        if (d == null || d.length < 6 || maxH <= 0) {
            return out;
        }
        int bins = Math.max(2, (d.length / 2 - 1) / 2);
        float total = 0;
        for (int i = 0; i < n; i++) {
            float pos = 1 + (n > 1 ? i * (bins - 1f) / (n - 1) : 0);
            int k = (int) pos;
            float f = pos - k;
            float m = mag(d, k) * (1 - f) + (f > 0 ? mag(d, k + 1) * f : 0);
            float db = (float) (Math.log10(1 + m) / LOG_MAX);
            out[i] = db * db * maxH;
            total += out[i];
        }
        level = total / n / maxH;
        return out;
    }

    private static float mag(byte[] d, int k) {
        return (float) Math.hypot(d[2 * k], d[2 * k + 1]);
    }

    private static int mix(int color, int other) {
        return Color.rgb((Color.red(color) + Color.red(other)) / 2,
                (Color.green(color) + Color.green(other)) / 2, (Color.blue(color) + Color.blue(other)) / 2);
    }

    /** Left edge and centre of bar i. */
    protected float bx(int i) {
        return x0 + i * (barW + space);
    }

    protected float bcx(int i) {
        return bx(i) + barW / 2f;
    }

    /** Bars from the bottom, or centred on the band, with corner radius r. */
    protected void bars(Canvas canvas, Paint paint, float r, boolean centered) {
        for (int i = 0; i < v.length; i++) {
            float top = centered ? mid - v[i] / 2 : base - v[i];
            float bottom = centered ? mid + v[i] / 2 : base;
            if (r > 0) {
                canvas.drawRoundRect(bx(i), top, bx(i) + barW, bottom, r, r, paint);
            } else {
                canvas.drawRect(bx(i), top, bx(i) + barW, bottom, paint);
            }
        }
    }

    /** Bars built of separate blocks (or circles) stacked up to each value. */
    protected void stack(Canvas canvas, Paint paint, boolean circles) {
        float block = circles ? barW : Math.max(1f, barW / 2), step = block + Math.max(1f, space / 2);
        for (int i = 0; i < v.length; i++) {
            for (float y = base; y - block >= base - v[i]; y -= step) {
                if (circles) {
                    canvas.drawCircle(bcx(i), y - block / 2, block / 2, paint);
                } else {
                    canvas.drawRect(bx(i), y - block, bx(i) + barW, y, paint);
                }
            }
        }
    }

    protected static final int LINE = 0, FILL = 1, MIRROR = 2;

    /**
     * A curve through the tops of the values: an open LINE, a FILL down to the bottom edge, or a
     * closed band MIRROR'ed about the middle of the band.
     */
    protected void curve(Canvas canvas, Paint paint, boolean smooth, int mode) {
        path.rewind();
        if (mode == FILL) {
            path.moveTo(0, base);
            addPoints(smooth, base, 1, false, false);
            path.lineTo(w, base);
            path.close();
        } else if (mode == MIRROR) {
            addPoints(smooth, mid, .5f, false, true);
            addPoints(smooth, mid, -.5f, true, false);
            path.close();
        } else {
            addPoints(smooth, base, 1, false, true);
        }
        canvas.drawPath(path, paint);
    }

    private void addPoints(boolean smooth, float y0, float k, boolean back, boolean move) {
        float px = 0, py = 0;
        for (int j = 0; j < v.length; j++) {
            int i = back ? v.length - 1 - j : j;
            float x = bcx(i), y = y0 - k * v[i];
            if (j == 0) {
                if (move) path.moveTo(x, y);
                else path.lineTo(x, y);
            } else if (smooth) {
                path.quadTo(px, py, (px + x) / 2, (py + y) / 2);
            } else {
                path.lineTo(x, y);
            }
            px = x;
            py = y;
        }
        path.lineTo(px, py);
    }

    /**
     * A row of circles or squares. Static ones sit on the middle of the band, moving ones rise
     * with the value; growing ones get bigger with it.
     */
    protected void dots(Canvas canvas, Paint paint, boolean square, boolean move, boolean grow) {
        for (int i = 0; i < v.length; i++) {
            float r = barW / 2 * (grow ? 0.3f + 0.7f * v[i] / maxH : 1f);
            float y = move ? base - barW / 2 - v[i] : mid;
            if (square) {
                canvas.drawRect(bcx(i) - r, y - r, bcx(i) + r, y + r, paint);
            } else {
                canvas.drawCircle(bcx(i), y, r, paint);
            }
        }
    }

    /** x and y of point i around the centre at distance d. */
    protected float ax(int i, float d) {
        return cx + d * (float) Math.cos(2 * Math.PI * i / v.length);
    }

    protected float ay(int i, float d) {
        return cy + d * (float) Math.sin(2 * Math.PI * i / v.length);
    }

    /** Particles rise from the loud bar tops and fade; a beat releases more of them. */
    private void moveParticles() {
        for (Iterator<float[]> it = particles.iterator(); it.hasNext(); ) {
            float[] p = it.next();
            p[1] -= maxH / 20;
            p[2] -= 0.04f;
            if (p[2] <= 0) it.remove();
        }
        for (int i = 0; i < v.length && particles.size() < MAX_PARTICLES; i++) {
            if ((beat && v[i] > maxH * 0.3f && i % 2 == 0)
                    || (v[i] > maxH * 0.5f && i % 4 == frame % 4)) {
                particles.add(new float[]{bcx(i), base - v[i], 1f});
            }
        }
        beat = false;
    }

    /** Draws the particles as circles (0), rhombi (1) or short lines (2), fading with age. */
    protected void particles(Canvas canvas, Paint paint, int kind) {
        int alpha = paint.getAlpha();
        float r = barW / 3;
        for (float[] p : particles) {
            paint.setAlpha((int) (alpha * p[2]));
            if (kind == 0) {
                canvas.drawCircle(p[0], p[1], r, paint);
            } else if (kind == 1) {
                path.rewind();
                path.moveTo(p[0], p[1] - r * 1.5f);
                path.lineTo(p[0] + r, p[1]);
                path.lineTo(p[0], p[1] + r * 1.5f);
                path.lineTo(p[0] - r, p[1]);
                path.close();
                canvas.drawPath(path, paint);
            } else {
                canvas.drawLine(p[0], p[1] - barW, p[0], p[1], paint);
            }
        }
        paint.setAlpha(alpha);
    }
}
