package com.ixtevan.muviz.view;

import com.ixtevan.muviz.view.renderer.data.RendererBean;

import java.util.List;

/**
 * A view that draws the visualizer: AppVizView or WindowVizView. VizDataGenerator and
 * RandDataGenerator feed frames through it, ServiceHelper shows, hides and configures it.
 */
public interface IVizView {

    /** Redraws the current frame. */
    void refresh();

    /** Hands a new FFT frame (signed bytes) and the sum of its bytes. */
    void refresh(byte[] bytes, int sum);

    /** Sets the design: one layer per bean. */
    void refresh(List<RendererBean> list);

    void triggerBeat(float mag);

    void setViewChangeListener(ViewChangeListener listener);

    void updateChangeListener();

    void destroy();

    void setVisibility(int visibility);
}
