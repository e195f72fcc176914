/*
 * Lets the user pick one shape, or all shapes, from a paging slider and stores the choice as
 * FILTERED_SHAPE_ID. Each resume rebuilds the pager with an All entry of id 0 followed by
 * RendererProp.SHAPE_PROP_LIST. It then selects the page for the stored id and replays the
 * selection so the highlight and title match. The page listener holds the pending choice in
 * filterShapeId, as "all" for id 0 and otherwise as the id in string form. applyFilter writes it
 * and returns a result only when it differs from the stored value.
 */
package com.ixtevan.muviz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.adapter.ShapePagerAdapter;
import com.ixtevan.muviz.dataholder.ShapeContainer;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppActivity {
    private final String TAG = getClass().getName();
    private Settings settings;
    private Context ctx;
    private Handler handler;
    private String filterShapeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ctx = getApplicationContext();
        settings = new Settings(ctx);
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
        initViews();
    }

    private void initViews() {
        filterShapeId = settings.getStr("FILTERED_SHAPE_ID");
        initShapeSlider();
    }

    private void initShapeSlider() {
        List<ShapeContainer> shapeData = new ArrayList<>();
        ShapeContainer allShapeData = new ShapeContainer();
        allShapeData.setShapeId(0);
        allShapeData.setShapeNameResId(R.string.all);
        allShapeData.setShapeIconResId(R.drawable.shape_all);
        shapeData.add(allShapeData);
        shapeData.addAll(RendererProp.SHAPE_PROP_LIST);
        ViewPager.OnPageChangeListener listener;
        ViewPager shapePager = findViewById(R.id.pager);
        ShapePagerAdapter adapter = new ShapePagerAdapter(ctx, shapeData);
        shapePager.setAdapter(adapter);
        // With the limit equal to the list size, pages are not destroyed as the user pages away
        // from them.
        shapePager.setOffscreenPageLimit(shapeData.size());
        // The listener of an earlier resume goes with its adapter.
        shapePager.clearOnPageChangeListeners();
        shapePager.addOnPageChangeListener(listener = getShapeListener(shapeData, adapter));

        String selectedShapeId = settings.getStr("FILTERED_SHAPE_ID");

        // The stored "all" maps to id 0, the id of the All entry. A null or non-numeric value
        // makes parseInt throw, and that also falls back to 0.
        if ("all".equals(selectedShapeId))
            selectedShapeId = String.valueOf(0);

        int shapeId;
        try {
            shapeId = Integer.parseInt(selectedShapeId);
        } catch (Exception e) {
            shapeId = 0;
        }

        // indexOf depends on ShapeContainer.equals matching this container, which has only its id
        // set. A miss gives -1, which passes through Commons.flattenNegValues before it is used as
        // the pager position.
        ShapeContainer dummy = new ShapeContainer();
        dummy.setShapeId(shapeId);
        int selectedPos = Commons.flattenNegValues(shapeData.indexOf(dummy));
        shapePager.setCurrentItem(selectedPos);
        // Calls onPageSelected by hand after the current message, because setCurrentItem reports
        // nothing for a page that is already current, such as position 0 on a new adapter. This
        // call sets the highlight, the title and filterShapeId.
        handler.post(new Runnable(){
            @Override
            public void run() {
                listener.onPageSelected(selectedPos);
            }
        });
    }

    private ViewPager.OnPageChangeListener getShapeListener(final List<ShapeContainer> shapeList, final ShapePagerAdapter adapter) {

        final TextView tv = findViewById(R.id.pager_title);
        tv.setText(R.string.all);
        return new ViewPager.OnPageChangeListener() {
            ImageView currentlySelected;
            int currentState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the user drags, the highlight and the pending id follow the position
                // reported during the scroll instead of waiting for a page to settle.
                if (currentState == ViewPager.SCROLL_STATE_DRAGGING) {
                    refreshData(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                refreshData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                currentState = state;
            }

            // The update runs later on the handler. If the adapter has no image for the position,
            // only the highlight is skipped. Otherwise the previous icon goes back to white and
            // the new one takes the accent color. filterShapeId and the title update either way.
            private void refreshData(final int position) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView iv = adapter.getImage(position);
                        ShapeContainer shape = shapeList.get(position);
                        if (iv != null) {
                            if (currentlySelected != null) {
                                currentlySelected.setColorFilter(ContextCompat.getColor(ctx, android.R.color.white));
                            }
                            iv.setColorFilter(ContextCompat.getColor(ctx, R.color.accent));
                            currentlySelected = iv;
                        }

                        if (shape.getShapeId() == 0) {
                            filterShapeId = "all";
                        } else {
                            filterShapeId = String.valueOf(shape.getShapeId());
                        }
                        tv.setText(getResources().getString(shape.getShapeNameResId()));
                    }
                });
            }
        };
    }

    public void applyFilter(View view) {
        // When the choice matches the stored value, nothing is written and no result is set; the
        // result extra of 6 is sent only for a real change.
        if (!filterShapeId.equals(settings.getStr("FILTERED_SHAPE_ID"))) {
            settings.setStr("FILTERED_SHAPE_ID", filterShapeId);
            Intent intent = new Intent();
            intent.putExtra("result", 6);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    public void clearFilter(View view) {
        // Goes through applyFilter, so clearing while all shapes are already selected stores
        // nothing and sets no result.
        filterShapeId = "all";
        applyFilter(view);
    }
}
