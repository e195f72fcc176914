/*
 * Lists renderer beans for the reorder screen, each row drawing only its own bean in an AppVizView
 * over a background derived from the bean's color. Selection is kept both as a flag on each bean
 * and in currentlySelected. Tapping a row moves the selection, redraws the list and asks the
 * activity to finish 100 ms later. When more than one bean is listed, rows also offer delete and
 * move-up, which are passed to the activity with the row position.
 */
package com.ixtevan.muviz.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.palette.graphics.Palette;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.ReorderVizActivity;
import com.ixtevan.muviz.view.AppVizView;
import com.ixtevan.muviz.view.renderer.data.RendererBean;

import java.util.ArrayList;
import java.util.List;

public class ReorderListAdapter extends BaseAdapter {

    private ReorderVizActivity ctx;
    private LayoutInflater inflater;
    private RendererBean currentlySelected;
    private List<RendererBean> beanList = new ArrayList<>();
    /**
     * Bound to the looper of the thread that creates the adapter; used only for the delayed
     * finish.
     */
    private Handler handler = new Handler();

    private ReorderListAdapter() {
    }

    public ReorderListAdapter(List<RendererBean> beanList, ReorderVizActivity ctx) {
        this.beanList = beanList;
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears the old selection's flag before flagging the new one, so the previous choice loses
     * its border; currentlySelected must be non-null, since setSelected is called on it.
     */
    public void updateData(List<RendererBean> list, RendererBean currentlySelected) {
        if (this.currentlySelected != null) {
            this.currentlySelected.setSelected(false);
        }
        this.currentlySelected = currentlySelected;
        currentlySelected.setSelected(true);
        this.beanList = list;
        notifyDataSetChanged();
    }

    public RendererBean getCurrentlySelected() {
        return currentlySelected;
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the ID; IDs are not tied to beans.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        if (v == null) {
            // A recycled row may carry another bean's state, so everything below is set again on
            // every call.
            v = inflater.inflate(R.layout.reorder_list_row_layout, null);
        }

        final RendererBean bean = (RendererBean) getItem(position);
        // A one-element list, so this row's visualizer draws only its own bean.
        final List<RendererBean> rowBeanList = new ArrayList<>();
        rowBeanList.add(bean);

        final View deleteIcon = v.findViewById(R.id.delete_icon);
        final View reorderIcon = v.findViewById(R.id.reorder_icon);
        final AppVizView appVizView = v.findViewById(R.id.row_item_viz_view);
        final View vizView = v.findViewById(R.id.viz_view);

        // Drawn now and again through post, which runs on a later turn of the view's message
        // queue.
        appVizView.refresh(rowBeanList);
        appVizView.post(new Runnable() {
            @Override
            public void run() {
                appVizView.refresh(rowBeanList);
            }
        });

        vizView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the selection to this bean and redraws, so the border moves before the
                // activity finishes 100 ms later.
                if (currentlySelected != null) {
                    currentlySelected.setSelected(false);
                }
                bean.setSelected(true);
                currentlySelected = bean;
                notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ctx.finishActivity(null);
                    }
                }, 100);
            }
        });

        // A swatch with population 1 built from the bean's color; its body text color, a color
        // readable on top of that color, becomes the row background.
        Palette.Swatch swatch = new Palette.Swatch(bean.getColor(), 1);
        vizView.setBackgroundColor(swatch.getBodyTextColor());


        // Delete and move-up appear only when more than one bean is listed; INVISIBLE keeps the
        // row layout the same either way.
        if (getCount() > 1) {
            deleteIcon.setVisibility(View.VISIBLE);
            reorderIcon.setVisibility(View.VISIBLE);

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position from this bind; the activity gets both the bean and its
                    // index.
                    ctx.handleDelete(bean, position);
                }
            });

            reorderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.moveUp(position);
                }
            });
        } else {
            deleteIcon.setVisibility(View.INVISIBLE);
            reorderIcon.setVisibility(View.INVISIBLE);
        }

        // The bordered background marks the selected bean; every other row gets the click-feedback
        // background.
        if (bean.isSelected()) {
            v.setBackgroundResource(R.drawable.dark_accent_border_full);
        } else {
            v.setBackgroundResource(R.drawable.layout_click_feedback_secondary);
        }
        return v;
    }
}
