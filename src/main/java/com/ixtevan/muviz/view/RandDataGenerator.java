package com.ixtevan.muviz.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtevan.muviz.util.ByteArrayEvaluator;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that feeds the previews (editor, preview and position screens) with the
 * stored default frames, animated from one to the next, so a design can be seen without audio.
 */
public class RandDataGenerator {

    /**
     * A new default frame every STEPS x STEP_TIME ms, reached in STEPS steps. STEP_TIME matches
     * the frame delay of AppVizView.
     */
    private static final int STEP_TIME = 25, STEPS = 6;

    private static RandDataGenerator _INSTANCE;
    private Context context;
    private final List<IVizView> views = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayEvaluator evaluator = new ByteArrayEvaluator();
    private byte[] lastData, fromData, toData;
    private int step;
    private boolean running;

    private RandDataGenerator() {
    }

    public static RandDataGenerator getInstance(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new RandDataGenerator();
            _INSTANCE.context = context.getApplicationContext();
            _INSTANCE.lastData = RendererProp.getZeroData(_INSTANCE.context);
        }
        return _INSTANCE;
    }

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (step == 0) {
                fromData = lastData;
                toData = RendererProp.getDefaultData(context);
            }
            step++;
            lastData = evaluator.evaluate(step / (float) STEPS, fromData, toData);
            step %= STEPS;
            for (int i = 0; i < views.size(); i++) {
                // Sum 1: a default frame is never silence.
                views.get(i).refresh(lastData, 1);
            }
            handler.postDelayed(this, STEP_TIME);
        }
    };

    /** Starts (or keeps) the frame loop; calling it again does not queue a second loop. */
    public void start() {
        running = true;
        handler.removeCallbacks(nextFrame);
        handler.post(nextFrame);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    public void linkView(IVizView view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public void unlinkView(IVizView view) {
        views.remove(view);
    }
}
