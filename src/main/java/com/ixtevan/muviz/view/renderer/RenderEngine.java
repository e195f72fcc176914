package com.ixtevan.muviz.view.renderer;

import android.content.Context;
import android.graphics.Canvas;

import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a design: one Renderer per layer, in the order of the layers, all fed the same frames.
 */
public class RenderEngine {

    private final Context ctx;
    private final Settings settings;
    private int height;
    private List<Renderer> renderers = new ArrayList<>();
    private byte[] data;
    private int sum;

    /**
     * @param width  the view width; shapes take theirs from render()
     * @param height the band the shapes are sized to (the navigation or status bar height)
     */
    public RenderEngine(int width, int height, Context ctx) {
        this.height = height;
        this.ctx = ctx;
        this.settings = new Settings(ctx);
        // A view that gets no audio (a list or layer row) draws its design still, from this frame.
        this.data = RendererProp.getOneDefaultData(ctx, 0);
    }

    /**
     * Replaces the layers. A shape without a renderer class is skipped. The last frame is handed
     * on, so the new design shows at once.
     */
    public void setRendererData(List<RendererBean> list, int width, int height) {
        this.height = height;
        float heightMul = settings.getFloat("HEIGHT_MULTIPLIER", 1f);
        List<Renderer> layers = new ArrayList<>();
        if (list != null) {
            for (RendererBean bean : list) {
                Class<? extends Renderer> cls = RendererProp.RENDERER_CLASSES.get(bean.getShape());
                if (cls == null) {
                    continue;
                }
                try {
                    Renderer renderer = cls.newInstance();
                    renderer.init(ctx, bean, height, heightMul);
                    renderer.setData(data, sum);
                    layers.add(renderer);
                } catch (Exception ignore) {
                }
            }
        }
        renderers = layers;
    }

    public void setData(byte[] bytes, int sum, int width) {
        this.data = bytes;
        this.sum = sum;
        for (Renderer renderer : renderers) {
            renderer.setData(bytes, sum);
        }
    }

    public void render(Canvas canvas, int w, int h) {
        for (Renderer renderer : renderers) {
            renderer.render(canvas, w, h);
        }
    }

    public void triggerBeat(float mag) {
        for (Renderer renderer : renderers) {
            renderer.onBeat(mag);
        }
    }
}
