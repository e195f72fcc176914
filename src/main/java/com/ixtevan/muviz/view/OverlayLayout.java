package com.ixtevan.muviz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of an overlay window (the random mode prompt). Windows added by a service have no
 * activity to receive keys, so key events go to the CustomKeyEventListener; a touch outside the
 * window is passed on as a null event.
 */
public class OverlayLayout extends FrameLayout {

    private CustomKeyEventListener customKeyEventListener;

    public interface CustomKeyEventListener {
        void onKeyEvent(KeyEvent keyEvent);
    }

    public OverlayLayout(Context context) {
        super(context);
    }

    public OverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomKeyEventListener(CustomKeyEventListener listener) {
        customKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (customKeyEventListener != null) {
            customKeyEventListener.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Delivered because the window sets FLAG_WATCH_OUTSIDE_TOUCH.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && customKeyEventListener != null) {
            customKeyEventListener.onKeyEvent(null);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
