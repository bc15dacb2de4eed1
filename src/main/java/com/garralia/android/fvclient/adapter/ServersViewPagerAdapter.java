/*
 * Shows two fixed views in a ViewPager, the full server list at position 0 and the favorites at
 * position 1, with tab titles read from string resources through the application context. The
 * views are handed in at construction and reused, so instantiateItem only attaches them and
 * destroyItem removes them again.
 */
package com.garralia.android.fvclient.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.FVApp;

public class ServersViewPagerAdapter extends PagerAdapter {

    private View allServersView;
    private View favoritesServersView;

    public ServersViewPagerAdapter(View allServersView, View favoritesServersView) {
        this.allServersView = allServersView;
        this.favoritesServersView = favoritesServersView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return FVApp.appContext.getString(AppResources.string.action_all_server_list);
            case 1:
                return FVApp.appContext.getString(AppResources.string.action_favorites_server_list);
        }
        // Positions other than 0 and 1 get no title.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        switch (position) {
            case 0:
                container.addView(allServersView);
                return allServersView;
            case 1:
                container.addView(favoritesServersView);
                return favoritesServersView;
        }
        // Only reached for positions past the two pages; PagerAdapter's own implementation throws
        // UnsupportedOperationException.
        return super.instantiateItem(container, position);
    }

}
