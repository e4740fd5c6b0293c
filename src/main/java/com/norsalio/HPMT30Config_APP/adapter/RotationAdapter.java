/*
 * Supplies a ViewPager with image pages: for each position the pager asks for, it creates a new
 * ImageView showing that drawable id from the list given to setData, and removes the view when the
 * pager lets go of it.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel pages: one ImageView per drawable id. The count is exactly the number of ids, so page
 * positions match the caller's indicator list.
 */
public class RotationAdapter extends PagerAdapter {

    private List<Integer> data = new ArrayList<>();

    /**
     * Keeps the given list itself rather than a copy, so it must not be null, because getCount
     * calls size(); the pager is told to rebuild at once.
     */
    public void setData(List<Integer> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(data.get(position));
        container.addView(imageView);
        return imageView;
    }
}
