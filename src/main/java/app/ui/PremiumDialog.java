package app.ui;

import android.app.Activity;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.activity.MainActivity;

import app.util.MessageDialog;

/**
 * The members-only prompt: a message with a button that opens the purchase tab.
 */
public class PremiumDialog {
    public static void showPremiumDialogById(Activity activity, int messageRes) {
        showPremiumDialog(activity, FVApp.appContext.getString(messageRes));
    }

    /**
     * The purchase button needs the main screen; for any other activity, or none, only the
     * message is shown.
     */
    public static void showPremiumDialog(final Activity activity, String message) {
        MessageDialog dialog = MessageDialog.create().setTitleRes(R.string.title_tips).setMessage(message);
        if (activity instanceof MainActivity) {
            dialog.setPositiveRes(R.string.action_purchase_now, new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) activity).goPurchase();
                }
            }).setNegativeRes(R.string.action_cancel, null);
        } else {
            dialog.setPositiveRes(R.string.action_got_it, null);
        }
        dialog.show();
    }
}
