/*
 * Inflates one page per ColorContainer, paints its swatch, and marks the last page with the pick
 * badge. A tap selects the page in the pager; on the last page it also opens a circle-wheel picker
 * without an alpha slider, seeded with that entry's colour. The picker's Done button passes the
 * chosen colour and the forGlow flag to EditVizActivity.handleColorPicker. The map of live swatch
 * views is filled in instantiateItem and emptied in destroyItem, and lets the editor reach a
 * page's swatch through getLayout.
 */
package com.ixtevan.muviz.activity.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.EditVizActivity;
import com.ixtevan.muviz.dataholder.ColorContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter showing colour swatches. The last entry stands for the custom colour picker:
 * tapping it opens the picker, and the picked colour goes to the editor's handleColorPicker.
 */
public class ColorPagerAdapter extends PagerAdapter {

    private EditVizActivity activity;
    private List<ColorContainer> colors;
    /**
     * This flag is only passed on to handleColorPicker together with the picked colour.
     */
    private boolean forGlow;
    /**
     * Swatch views keyed by page position.
     */
    private Map<Integer, View> layoutList = new HashMap<>();

    public ColorPagerAdapter(EditVizActivity activity, List<ColorContainer> colors, boolean forGlow) {
        this.activity = activity;
        this.colors = colors;
        this.forGlow = forGlow;
    }

    @Override
    public Object instantiateItem(final ViewGroup collection, final int position) {
        ColorContainer container = colors.get(position);
        View pageView = LayoutInflater.from(activity).inflate(R.layout.pager_view_colors, collection, false);
        View colorLayout = pageView.findViewById(R.id.pager_item_color);
        colorLayout.setBackgroundColor(container.getColor());
        // The picker page is chosen by position: with five colours, page 4 is the picker, and with
        // a one-item list the only page is the picker.
        final boolean isPicker = position == getCount() - 1;
        if (isPicker) {
            pageView.findViewById(R.id.pager_item_pick).setVisibility(View.VISIBLE);
        }
        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewPager) collection).setCurrentItem(position);
                if (isPicker) {
                    showColorPicker();
                }
            }
        });
        // The page is added to the container here, as PagerAdapter requires; destroyItem removes
        // the same view.
        collection.addView(pageView);
        layoutList.put(position, colorLayout);
        return pageView;
    }

    private void showColorPicker() {
        // The picker starts at the colour currently stored in the last entry.
        ColorPickerDialogBuilder.with(activity).initialColor(colors.get(getCount() - 1).getColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).showColorEdit(true).density(12)
                .showAlphaSlider(false)
                .setPositiveButton(R.string.btn_done, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        activity.handleColorPicker(forGlow, selectedColor);
                    }
                }).build().show();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removing the entry stops getLayout from returning a view that is no longer in the pager.
        layoutList.remove(position);
    }

    // accessor to the swatch view of a page; null when the page is not created
    public View getLayout(int position) {
        return layoutList.get(position);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a match is by identity.
        return view == object;
    }
}
