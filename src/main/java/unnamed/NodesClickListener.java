/*
 * Routes toolbar taps on a category's server screen either to the search screen, passing along the
 * fragment's category, or to a throttled ping refresh. The refresh reads and updates state the
 * fragment owns: lastRefreshTime, serverNodes and a shared toast. The throttle therefore lasts as
 * long as that fragment instance, not this listener.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.ServerNodesFragment;
import com.garralia.android.fvclient.fragment.main.ServerNodesFragmentDirections;
import com.garralia.android.fvcore.FVPingManager;

import java.util.HashMap;

/**
 * Toolbar buttons of a category's server list: kind 0 searches within the category, kind 1 pings
 * its servers again, at most once a minute.
 */
public class NodesClickListener implements View.OnClickListener {
    private final ServerNodesFragment fragment;
    private final int kind;

    public NodesClickListener(ServerNodesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Any other kind does nothing.
        switch (kind) {
            case 0:
                Analytics.instance.logEvent("Click_Search", null);
                NavHostFragment.findNavController(fragment).navigate(ServerNodesFragmentDirections.toSearchServersFragment(fragment.category));
                break;
            case 1:
                refresh();
                break;
        }
    }

    private void refresh() {
        // The event carries the region code only when a category is set; otherwise it is logged
        // with null data.
        HashMap eventData = null;
        if (fragment.category != null) {
            eventData = new HashMap();
            eventData.put("regionCode", fragment.category.mCode);
        }
        Analytics.instance.logEvent("Click_RefreshPing", eventData);
        long currentTime = System.currentTimeMillis();
        // Whole seconds since the last refresh; the first refresh always goes through.
        long timeDiff = (currentTime - fragment.lastRefreshTime) / 1000;
        String toastMsg;
        // Example: a refresh 45.9 s ago gives timeDiff 45 after integer division, so the toast
        // reports 15 seconds left. At 60 or more the ping runs and the clock restarts from now.
        if (timeDiff >= 60) {
            fragment.lastRefreshTime = currentTime;
            FVPingManager.Instance().pingServers(fragment.serverNodes, FVPingManager.OUTDATE_SECONDS);
            toastMsg = fragment.getString(R.string.prompt_servers_refreshed);
        } else {
            toastMsg = fragment.getString(R.string.prompt_servers_refreshed_countdown, 60 - timeDiff);
        }
        // One toast is reused, so repeated taps replace its text.
        if (fragment.toast == null) {
            fragment.toast = Toast.makeText(fragment.getContext(), toastMsg, Toast.LENGTH_SHORT);
        } else {
            fragment.toast.setText(toastMsg);
        }
        fragment.toast.show();
    }
}
