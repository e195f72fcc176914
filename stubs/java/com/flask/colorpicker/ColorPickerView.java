package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour wheel of the colour-picker library com.flask.colorpicker (not served to
 * this build). A plain hue/saturation wheel: the angle of a touch gives the hue, its distance
 * from the centre the saturation. Only the members the app and the stand-in dialog use.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
        markPaint.setColor(Color.BLACK);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setColor(int color) {
        selectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = getWidth() / 2f;
        float radius = c - 8;
        if (radius <= 0) {
            return;
        }
        wheelPaint.setShader(new SweepGradient(c, c, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        canvas.drawCircle(c, c, radius, wheelPaint);
        wheelPaint.setShader(new RadialGradient(c, c, radius, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawCircle(c, c, radius, wheelPaint);
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        double angle = Math.toRadians(hsv[0]);
        float dist = Math.min(hsv[1], 1f) * radius;
        canvas.drawCircle(c + (float) Math.cos(angle) * dist, c + (float) Math.sin(angle) * dist, 12, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float c = getWidth() / 2f;
        float radius = c - 8;
        if (radius <= 0) {
            return false;
        }
        float dx = event.getX() - c;
        float dy = event.getY() - c;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        float sat = Math.min((float) Math.hypot(dx, dy) / radius, 1f);
        setColor(Color.HSVToColor(new float[]{hue, sat, 1f}));
        if (listener != null) {
            listener.onColorChanged(selectedColor);
        }
        return true;
    }
}
