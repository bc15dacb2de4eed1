/*
 * Shows a fixed list of views as ViewPager pages, one page per position. Each view is itself the
 * key for its page.
 */
package com.garralia.android.aijiasuclient.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Shows a fixed list of page views in a ViewPager, one position per page.
 */
public class PageAdapter extends PagerAdapter {

    private final List<View> pages;

    public PageAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching here lets the same view be added again later, since addView needs a view with
        // no parent.
        container.removeView((View) object);
    }
}
