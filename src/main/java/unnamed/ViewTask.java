package unnamed;

import com.garralia.android.fvclient.fragment.main.HomeFragment;

/**
 * The Home page's listener for VPN events (kind 4): redraws the connection state section.
 */
public final class ViewTask implements Runnable {
    public final int kind;
    public final HomeFragment fragment;

    public ViewTask(int kind, HomeFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onPageVisible();
    }
}
