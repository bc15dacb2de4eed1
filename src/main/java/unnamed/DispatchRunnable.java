package unnamed;

import app.config.AppConfig;

/**
 * The refresh task of a BaseFragment: passes the seconds since "ConnectSuccessTime" to onTick and
 * runs again one second later, until the fragment removes it with cancelRefresh.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final BaseFragment fragment;

    public DispatchRunnable(int kind, BaseFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        long sinceStart = (System.currentTimeMillis() - AppConfig.getLongPref("ConnectSuccessTime", 0)) / 1000;
        fragment.onTick(sinceStart);
        fragment.handler.postDelayed(this, 1000);
    }
}
