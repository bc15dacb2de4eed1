package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;

/**
 * Watches the default network for MainActivity: when a network comes back after it was lost, the
 * login sync is refreshed on the main thread.
 */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;
    public boolean lost;

    public NetworkMonitor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLost(Network network) {
        lost = true;
    }

    @Override
    public void onAvailable(Network network) {
        if (lost) {
            lost = false;
            FVApp.mainHandler.post(new MainAction(activity, 2));
        }
    }
}
