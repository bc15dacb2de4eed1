package unnamed;

import com.garralia.android.fvclient.activity.MainActivity;

/**
 * Handles the activity's launch intent later: after the anti-fraud notice is closed, or when the
 * connection manager runs its delayed step.
 */
public final class MainCallback implements Runnable {
    public final MainActivity activity;

    public MainCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleIntent(activity.getIntent());
    }
}
