package unnamed;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.NavMainGraphDirections;
import com.garralia.android.fvclient.activity.MainActivity;

import app.config.AppConfig;
import app.prefs.PrefHelper;

/**
 * Deferred steps and dialog buttons of MainActivity, chosen by kind: 1 agree to the specify-apps
 * permission and open that page, 2 refresh the login sync, 3 sign out, 4 refresh the login sync
 * after a purchase, 5 and 6 open the help page for a VPN consent that could not be given, 7 retry
 * the VPN start, 8 fetch unread messages and the announcement.
 */
public final class MainAction implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public MainAction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                PrefHelper.putBoolean(FVApp.instance, "PrefCommon", "AgreeSpecifyAppsPermission", true);
                activity.navigateToDestination(R.id.action_global_specifyAppsFragment);
                break;
            case 2:
            case 4:
                activity.refreshLoginSync();
                break;
            case 3:
                activity.logout();
                break;
            case 5:
                activity.navigateWithArgs(NavMainGraphDirections.actionGlobalBaseMainWebFragment("Help",
                        FVApp.addUrlParams(AppConfig.cannotClickOkHelpUrl)).setTitle(R.string.action_using_help));
                break;
            case 6:
                activity.navigateWithArgs(NavMainGraphDirections.actionGlobalBaseMainWebFragment("Help",
                        FVApp.addUrlParams(AppConfig.connectionAuthFailedUrl)).setTitle(R.string.action_using_help));
                break;
            case 7:
                ConnectionUtil.manager.startVpn(activity);
                break;
            case 8:
                activity.fetchMessagesAndAnnounce();
                break;
            default:
                break;
        }
    }
}
