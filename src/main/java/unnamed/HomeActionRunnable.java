package unnamed;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.NavMainGraphDirections;
import com.garralia.android.fvclient.fragment.main.HomeFragment;

import app.config.AppConfig;

/**
 * Buttons of the Home page's prompts: 0 opens the KYC verification page, 1 connects anyway, 2 and
 * 4 open the server list to choose another server, 3 opens the purchase page.
 */
public final class HomeActionRunnable implements Runnable {
    public final HomeFragment fragment;
    public final int kind;

    public HomeActionRunnable(HomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                fragment.activity.navigateWithArgs(NavMainGraphDirections.actionGlobalBaseMainWebFragment("KycVerify", AppConfig.kycVerifyUrl));
                break;
            case 1:
                fragment.activity.openServerGroupsIfLoggedIn();
                break;
            case 3:
                fragment.activity.goPurchase();
                break;
            default:
                AppConfig.navigate(fragment.activity, R.id.action_tabFragment_to_serverGroupsFragment);
                break;
        }
    }
}
