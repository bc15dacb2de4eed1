/*
 * Feeds prebuilt guide views to a ViewPager, repeating them so paging seems endless;
 * instantiateItem maps each virtual position onto a real page and destroyItem detaches it.
 */
package com.garralia.android.fvclient.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {

    private List pages = new ArrayList();

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Report a large multiple of the page count so the pages appear to loop
        if (pages.size() > 1) {
            return 1000000 * pages.size();
        }
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Used % page size here to loop
        View page = (View) pages.get(position % pages.size());
        // A view may have only one parent, and a repeated page can still be attached elsewhere, so
        // it is detached before being added.
        ViewGroup parent = (ViewGroup) page.getParent();
        if (parent != null) {
            parent.removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

}
