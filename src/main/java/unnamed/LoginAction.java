package unnamed;

import com.garralia.android.fvclient.NavLoginGraphDirections;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.fragment.login.LoginFragment;
import com.garralia.android.fvcore.FVNetClient;

import app.config.AppConfig;

/**
 * Steps of the sign-in screen. For a LoginActivity: 0 drops the sign-in in flight (its progress
 * dialog was cancelled), 1 opens the terms page, 2 the privacy page. For a LoginFragment: 0 signs
 * in once the agreement is accepted, 1 is the keyboard's done key, which acts as the sign-in
 * button.
 */
public final class LoginAction implements Runnable {
    public final Object owner;
    public final int kind;

    public LoginAction(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (owner instanceof LoginActivity) {
            LoginActivity activity = (LoginActivity) owner;
            switch (kind) {
                case 0:
                    FVNetClient.Instance().httpRequestCancel(activity.loginRequestId);
                    activity.loginRequestId = LoginActivity.resultNone;
                    break;
                case 1:
                    activity.navigate(NavLoginGraphDirections.toTermsFragment(AppConfig.termsUrl));
                    break;
                case 2:
                    activity.navigate(NavLoginGraphDirections.toPrivacyFragment(AppConfig.privacyUrl));
                    break;
            }
            return;
        }
        LoginFragment fragment = (LoginFragment) owner;
        if (kind == 0) {
            fragment.submitLogin();
        } else if (fragment.hasInput()) {
            fragment.onClick(fragment.loginButton);
        }
    }
}
