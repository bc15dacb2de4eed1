package unnamed;

import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.activity.LoginActivity;

/**
 * Asks for the agreement to the terms and the privacy policy (both linked) before signing in or
 * up. The positive button, labelled with positiveRes, runs onAgree, which ticks the agreement box
 * and goes on; the negative one only closes the dialog.
 */
public final class AgreementDialog {
    private AgreementDialog() {
    }

    public static MessageDialog show(LoginActivity activity, Runnable onAgree, int positiveRes) {
        // The linked text is built the same way as under the form.
        TextView text = new TextView(activity);
        activity.setAgreementText(text, activity.getString(R.string.text_submitting_agree, activity.getString(R.string.app)));
        MessageDialog dialog = new MessageDialog();
        dialog.setTitleRes(R.string.title_agreement);
        dialog.message = text.getText();
        dialog.linkifyMessage = true;
        dialog.setNegativeButton(R.string.text_privacy_policy_dialog_negative_btn, null);
        dialog.setPositiveButton(positiveRes, onAgree);
        dialog.show();
        return dialog;
    }
}
