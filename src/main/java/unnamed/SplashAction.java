package unnamed;

import android.content.Intent;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.activity.SplashActivity;
import com.garralia.android.fvcore.FVNetClient;

import app.config.AppConfig;

/**
 * The splash screen's actions. Kind 0 leaves the splash for the main screen when a valid login is
 * cached and for the login screen otherwise; kind 1 records the privacy consent, starts the SDKs
 * and launches; kind 2 refuses the consent and leaves the app.
 */
public final class SplashAction implements Runnable {
    private final SplashActivity activity;
    private final int kind;

    public SplashAction(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                activity.launchStarted = true;
                if (FVNetClient.mResponseApiLoginSync.isAuthOk()) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    String action = activity.getIntent().getAction();
                    // The widget's OpenHome and SelectServer reach the main screen as its own actions.
                    if (action != null && action.startsWith("com.garralia.android.fvclient.activity.BaseSplashActivity."))
                        intent.setAction(action.replace("BaseSplashActivity", "MainActivity"));
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                activity.finish();
                break;
            case 1:
                AppConfig.setStringPref("LastShowPrivacyPolicyDialogVersion", "1");
                FVApp.instance.initSdks();
                new SplashAction(activity, 0).run();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
