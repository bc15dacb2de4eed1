/*
 * Throttles manual re-pings of the drawer's server list. Every click logs an analytics event, then
 * either pings the held list and stamps the time, or shows the seconds left in a toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvcore.FVPingManager;

import java.util.List;

/**
 * Refresh button of the server drawer: pings the drawer's servers again, at most once a minute.
 */
public class RefreshClickListener implements View.OnClickListener {
    private final ServerGroupsFragment fragment;
    private final List servers;
    private long lastRefreshTime;

    public RefreshClickListener(ServerGroupsFragment fragment, List servers) {
        this.fragment = fragment;
        this.servers = servers;
    }

    @Override
    public void onClick(View v) {
        Analytics.instance.logEvent("Click_RefreshPing", null);
        long currentTime = System.currentTimeMillis();
        // Whole seconds, truncated: 59.9 s since the last ping gives 59, so the toast says 1.
        // While lastRefreshTime is still 0, the first click always passes.
        long timeDiff = (currentTime - lastRefreshTime) / 1000;
        String message;
        if (timeDiff >= 60) {
            // Only a real ping restarts the minute; throttled clicks leave the stamp unchanged.
            lastRefreshTime = currentTime;
            FVPingManager.Instance().pingServers(servers, FVPingManager.OUTDATE_SECONDS);
            message = fragment.getString(R.string.prompt_servers_refreshed);
        } else {
            message = fragment.getString(R.string.prompt_servers_refreshed_countdown, 60 - timeDiff);
        }
        Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
