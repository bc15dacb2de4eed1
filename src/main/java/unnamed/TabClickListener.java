/*
 * One listener class serves several views, and the kind fixed at construction picks the branch in
 * onClick. A kind other than 0, 1 or 2 matches no case, so a tap then does nothing.
 */
package unnamed;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvclient.fragment.main.ServerGroupsFragmentDirections;

/**
 * Top of the server groups screen: kind 0 opens search, 1 the recently used servers and 2 the
 * favorite servers.
 */
public class TabClickListener implements View.OnClickListener {
    private final ServerGroupsFragment fragment;
    private final int kind;

    public TabClickListener(ServerGroupsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // The search branch logs its analytics event before navigating through the fragment's nav
        // controller. Kinds 1 and 2 differ only in the flag passed to showDrawer.
        switch (kind) {
            case 0:
                Analytics.instance.logEvent("Click_Search", null);
                NavHostFragment.findNavController(fragment).navigate(ServerGroupsFragmentDirections.toSearchServersFragment());
                break;
            case 1:
                fragment.showDrawer(false);
                break;
            case 2:
                fragment.showDrawer(true);
                break;
        }
    }
}
