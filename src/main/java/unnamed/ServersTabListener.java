package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.garralia.android.fvclient.legacy.ServersLevelOneFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Tabs of the legacy servers screen: the selected tab's text grows to 4/3 over 200 ms and the
 * previous one shrinks back. Selecting the favorites tab (position 1) pings its servers.
 */
public class ServersTabListener implements TabLayout.OnTabSelectedListener {
    private final ServersLevelOneFragment fragment;

    public ServersTabListener(int kind, ServersLevelOneFragment fragment) {
        this.fragment = fragment;
    }

    private static void scale(View view, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", from, to).setDuration(200),
                ObjectAnimator.ofFloat(view, "scaleY", from, to).setDuration(200));
        set.start();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        scale(tab.getCustomView(), 1.0f, 4.0f / 3);
        if (tab.getPosition() == 1) {
            fragment.pingNewServers(fragment.favoriteServers);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        scale(tab.getCustomView(), 4.0f / 3, 1.0f);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
