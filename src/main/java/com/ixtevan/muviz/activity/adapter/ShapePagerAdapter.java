/*
 * Supplies ViewPager pages for a list of shapes, each page showing the shape's icon and a pro
 * label when Commons.isPro returns true. instantiateItem returns the page view itself, which is
 * why isViewFromObject compares by identity. Tapping a page makes it the current pager item. The
 * icon view of each instantiated page is kept by position for getImage.
 */
package com.ixtevan.muviz.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.dataholder.ShapeContainer;
import com.ixtevan.muviz.util.Commons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter showing shape icons.
 */
public class ShapePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<ShapeContainer> shapes;
    /**
     * Icon views by page position. An entry is replaced when its page is built again and is not
     * removed by destroyItem, so getImage returns the last view built for that position, or null
     * if none was built.
     */
    Map<Integer, ImageView> imageList = new HashMap<>();

    private ShapePagerAdapter() {
    }

    public ShapePagerAdapter(Context context, List<ShapeContainer> shapes) {
        mContext = context;
        this.shapes = shapes;
    }

    @Override
    public Object instantiateItem(final ViewGroup collection, final int position) {
        ShapeContainer shapeContainer = shapes.get(position);
        // Inflated with attachToRoot false; the page is added to the container by hand below.
        ViewGroup pageView = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.pager_view_shapes, collection, false);
        final ImageView shape = (ImageView) pageView.findViewById(R.id.pager_item_shape_icon);
        pageView.findViewById(R.id.pager_adapter_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewPager) collection).setCurrentItem(position);
            }
        });

        // setting the images
        shape.setImageDrawable(ContextCompat.getDrawable(mContext, shapeContainer.getShapeIconResId()));
        if (Commons.isPro(shapeContainer, mContext)) {
            pageView.findViewById(R.id.pro_label).setVisibility(View.VISIBLE);
        } else {
            pageView.findViewById(R.id.pro_label).setVisibility(View.GONE);
        }

        // instantiateItem must add the page to the container itself before returning it.
        collection.addView(pageView);
        imageList.put(position, shape);

        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // accessor to the image view of a page
    public ImageView getImage(int pos) {
        return imageList.get(pos);
    }

    @Override
    public int getCount() {
        return shapes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the shape's name resource.
        return mContext.getResources().getString(shapes.get(position).getShapeNameResId());
    }
}
