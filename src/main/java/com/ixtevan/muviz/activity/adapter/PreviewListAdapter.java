/*
 * Backs a list of visualizer previews in which tapping a row selects it. The tap handlers and
 * updateData write the shared selection state (currentlySelected and somethingSelected), then call
 * notifyDataSetChanged so getView rebinds every visible row from that state. The selected row
 * shows a shared button bar wired to HomeActivity's go-live, edit and delete handlers. While a row
 * is selected, the other rows are covered by a black screen. Section headers and button bars are
 * single pre-inflated views that move between rows as those rows are bound.
 */
package com.ixtevan.muviz.activity.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.HomeActivity;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.view.VizView;
import com.ixtevan.muviz.view.renderer.data.RendererBeanWrapper;

import java.util.ArrayList;
import java.util.List;

public class PreviewListAdapter extends BaseAdapter {

    private List<RendererBeanWrapper> beanList = new ArrayList<RendererBeanWrapper>();
    private HomeActivity ctx;
    private LayoutInflater inflater;
    /**
     * Set by a row tap or by updateData; while true, rows other than the selected one are covered
     * by the black screen.
     */
    private boolean somethingSelected;
    private RendererBeanWrapper currentlySelected;
    private Drawable vizContainerBgHlt;
    private Drawable vizContainerBgDefault;
    /**
     * These four views are inflated once and reused, so each one sits in at most one row at a
     * time; binding another row moves it there.
     */
    private LinearLayout buttonsLayoutUser;
    private LinearLayout buttonsLayout;
    private RelativeLayout sectionHeaderLayoutUser;
    private RelativeLayout sectionHeaderLayoutStock;

    /**
     * Blocks construction without a list and a HomeActivity, which getView and the click handlers
     * depend on.
     */
    private PreviewListAdapter() {
    }

    public PreviewListAdapter(List<RendererBeanWrapper> beanList, HomeActivity ctx) {
        super();
        this.beanList = beanList;
        this.ctx = ctx;

        inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        sectionHeaderLayoutStock = (RelativeLayout) inflater.inflate(R.layout.section_header_layout, null);
        sectionHeaderLayoutUser = (RelativeLayout) inflater.inflate(R.layout.section_header_layout, null);
        buttonsLayout = (LinearLayout) inflater.inflate(R.layout.row_item_buttons_stock, null);
        buttonsLayoutUser = (LinearLayout) inflater.inflate(R.layout.row_item_buttons_user, null);
        // A pressed-state selector: rows get copies of it, as one shared instance would show one
        // row's press state on the others.
        vizContainerBgDefault = ctx.getResources().getDrawable(R.drawable.layout_click_feedback_secondary_dark);
        // The highlight border is shared as one instance and is only applied to the row whose bean
        // is selected.
        vizContainerBgHlt = ctx.getResources().getDrawable(R.drawable.dark_accent_border);
    }

    private LinearLayout getButtonsLayout(boolean isStock) {
        return isStock ? buttonsLayout : buttonsLayoutUser;
    }

    private RelativeLayout getHeaderLayout(boolean isStock) {
        return isStock ? sectionHeaderLayoutStock : sectionHeaderLayoutUser;
    }

    public RendererBeanWrapper getCurrentlySelected() {
        return currentlySelected;
    }

    /**
     * Example: calling updateData(list, b) while a is selected clears a's flag and makes b
     * current, and somethingSelected follows b.isSelected(). With a null bean nothing counts as
     * selected, but currentlySelected keeps its old, now deselected, reference.
     */
    public void updateData(List<RendererBeanWrapper> wrapperList, RendererBeanWrapper bean) {
        if (currentlySelected != null) {
            currentlySelected.setSelected(false);
        }
        if (bean != null) {
            currentlySelected = bean;
            somethingSelected = bean.isSelected();
        } else {
            somethingSelected = false;
        }
        this.beanList = wrapperList;
        notifyDataSetChanged();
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
        // Row ids come from the bean, not from the position.
        return beanList.get(position).getId();
    }

    public boolean isSomethingSelected() {
        return somethingSelected;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are recycled, so every branch below resets the header, buttons, black screen and
        // background; otherwise a reused row would keep the previous position's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.preview_list_row_layout, null);
        }
        final RendererBeanWrapper bean = (RendererBeanWrapper) getItem(position);
        final VizView vizView = (VizView) convertView.findViewById(R.id.row_item_viz_view);
        final View blackScreen = convertView.findViewById(R.id.row_item_black_screen);
        final RelativeLayout vizContainer = (RelativeLayout) convertView.findViewById(R.id.row_item_viz_view_container);
        final LinearLayout buttonContainer = (LinearLayout) convertView.findViewById(R.id.row_item_button_holder);
        final LinearLayout headerContainer = (LinearLayout) convertView.findViewById(R.id.row_item_header_holder);
        vizView.refresh(bean.getRendererBeanList());
        // The parent must be a ListViewCompat or the cast in this handler fails. The handler
        // scrolls toward the row after the tapped one, for example to position 4 after a tap on
        // position 3.
        vizContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentlySelected != null) {
                    currentlySelected.setSelected(false);
                }
                bean.setSelected(true);
                somethingSelected = true;
                currentlySelected = bean;
                notifyDataSetChanged();
                ((ListViewCompat) parent).smoothScrollToPosition(position + 1);
            }
        });

        // Removing the header from its previous row before adding it keeps addView from rejecting
        // a view that already has a parent.
        if (!Commons.isNullOrEmpty(bean.getSectionLabel())) {
            headerContainer.removeAllViews();
            removeViewFromParent(getHeaderLayout(bean.isStock()));
            headerContainer.addView(getHeaderLayout(bean.isStock()));
            TextView txt = (TextView) headerContainer.findViewById(R.id.section_header_text);
            txt.setText(bean.getSectionLabel());
        } else {
            headerContainer.removeAllViews();
        }

        // There are three display states: the selected row, the dimmed rows while a row is
        // selected, and the undimmed rows when nothing is selected.
        if (somethingSelected) {
            if (bean.isSelected()) {
                // Only the selected row is linked; the other branches unlink their VizView.
                vizView.linkVizData();
                blackScreen.setVisibility(View.GONE);
                buttonContainer.removeAllViews();
                removeViewFromParent(getButtonsLayout(bean.isStock()));
                View view = getButtonsLayout(bean.isStock());
                buttonContainer.addView(view);

                // The animation replays each time the selected row is rebound, including after any
                // notifyDataSetChanged.
                view.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.scale_in_from_center));

                // The button views are shared, so their listeners are re-set on every bind to
                // capture this row's bean and position.
                buttonContainer.findViewById(R.id.go_live_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctx.handleGoLive(bean);
                    }
                });
                buttonContainer.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctx.handleEdit(bean, position);
                    }
                });
                // A delete handler is bound only for user rows; stock rows use the stock button
                // layout.
                if (!bean.isStock()) {
                    final View finalConvertView = convertView;
                    buttonContainer.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ctx.handleDelete(bean, position, finalConvertView);
                        }
                    });
                }
                vizContainer.setBackgroundDrawable(vizContainerBgHlt);
            } else {
                buttonContainer.removeAllViews();
                blackScreen.setVisibility(View.VISIBLE);
                vizView.unlinkVizData();
                // A fresh copy from the constant state gives each row its own pressed-state
                // instance.
                vizContainer.setBackgroundDrawable(vizContainerBgDefault.getConstantState().newDrawable());
            }
        } else {
            buttonContainer.removeAllViews();
            blackScreen.setVisibility(View.GONE);
            vizView.unlinkVizData();
            vizContainer.setBackgroundDrawable(vizContainerBgDefault.getConstantState().newDrawable());
        }
        // Set in both branches so a recycled row never keeps the previous row's label state.
        if (Commons.isPremium(bean, ctx)) {
            convertView.findViewById(R.id.pro_label).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.pro_label).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Detaches a view from any current parent, because ViewGroup.addView throws
     * IllegalStateException for a view that already has one. A view with no parent is left as it
     * is.
     */
    private void removeViewFromParent(View view) {
        ViewGroup prevParent = (ViewGroup) view.getParent();
        if (prevParent != null) {
            prevParent.removeView(view);
        }
    }
}
