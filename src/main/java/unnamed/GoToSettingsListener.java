package unnamed;

import android.content.Intent;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.activity.UpdateActivity;

import app.config.AppConfig;
import app.prefs.PrefHelper;

/**
 * Dialog buttons that leave for another page, by kind: 1 the prevent-disconnect settings, 3 skip
 * the rating prompt for 30 days, 4 rate the app in the store (the prompt is not shown again), 6
 * Huawei's app launch manager (MainActivity offers it only where it exists), 7 refresh the
 * account after a payment the user reports as done. Kinds 1 and 7 act on MainActivity when it is
 * the current activity.
 */
public final class GoToSettingsListener implements Runnable {
    private static final long RATING_POSTPONE_MILLIS = 30 * 24 * 60 * 60 * 1000L;

    public final int kind;

    public GoToSettingsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                if (MessageDialog.currentActivity instanceof MainActivity) {
                    ((MainActivity) MessageDialog.currentActivity).navigateToDestination(R.id.action_global_preventDisconnectFragment);
                }
                break;
            case 3:
                AppConfig.setStringPref("PostponedRatingTime", String.valueOf(System.currentTimeMillis() + RATING_POSTPONE_MILLIS));
                break;
            case 4:
                PrefHelper.putBoolean(FVApp.instance, "PrefCommon", "SkipRating", true);
                UpdateActivity.openRatingPage();
                break;
            case 6: {
                Intent intent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FVApp.instance.startActivity(intent);
                break;
            }
            case 7:
                if (MessageDialog.currentActivity instanceof MainActivity) {
                    ((MainActivity) MessageDialog.currentActivity).refreshLoginSync();
                }
                break;
            default:
                break;
        }
    }
}
