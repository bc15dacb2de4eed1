package unnamed;

import android.os.SystemClock;
import android.widget.Toast;

import androidx.navigation.Navigation;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.fragment.login.RegisterFragment;
import com.garralia.android.fvclient.fragment.login.ResetPasswordFragment;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONObject;

import app.config.AppConfig;
import app.util.CommonUtils;
import app.util.StringUtils;

/**
 * Answer to a request of the register or reset-password form. The final report closes the
 * progress dialog and clears the form's request id. Kind 0 is the register (or reset) request:
 * a registered account is signed in at once, a reset password sends the user back to sign in.
 * Kind 1 is the verification code: once sent, the resend countdown starts and its end is stored.
 * A failure shows the server's error; a cancelled request shows nothing.
 */
public final class HttpCallback implements FVNetClient.ProgressCallback {
    /** How long "get code" stays disabled after a code is sent. */
    public static final long VERIFICATION_COUNTDOWN_MILLIS = 60000;

    public final Object fragment;
    public final MessageDialog dialog;
    public final int kind;

    public HttpCallback(Object fragment, MessageDialog dialog, int kind) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo info) {
        if (!info.isOver) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (fragment instanceof RegisterFragment) {
            RegisterFragment register = (RegisterFragment) fragment;
            if (kind == 0) {
                register.mRegisterRequestId = 0;
            } else {
                register.mSendRequestId = 0;
            }
        } else {
            ResetPasswordFragment reset = (ResetPasswordFragment) fragment;
            if (kind == 0) {
                reset.resetRequestId = 0;
            } else {
                reset.verifyCodeRequestId = 0;
            }
        }
        if (info.overError == FVNetClient.OverError.Canceled) {
            return;
        }

        JSONObject json = CommonUtils.parseJsonObject(info.getResponseString());
        if (!info.isOverSucceeded() || json == null) {
            MessageDialog.showMessageRes(R.string.prompt_request_failed_network_error);
            return;
        }
        if (!StringUtils.equals(json.optString("Result"), "Success")) {
            String error = json.optString("Error");
            if (StringUtils.isEmpty(error)) {
                error = json.optString("ErrorMessage");
            }
            MessageDialog.showMessage(error);
            return;
        }
        String message = json.optString("Message");

        if (kind == 1) {
            // The end time is on the elapsedRealtime clock, which the forms compare against.
            long endTime = SystemClock.elapsedRealtime() + VERIFICATION_COUNTDOWN_MILLIS;
            VerificationCountdownTimer timer;
            if (fragment instanceof RegisterFragment) {
                RegisterFragment register = (RegisterFragment) fragment;
                AppConfig.setLongPref("RegisterVerificationCountdownEndTimeV2", endTime);
                timer = new VerificationCountdownTimer(register, VERIFICATION_COUNTDOWN_MILLIS, 0);
                register.mVerificationCountdownTimer = timer;
            } else {
                ResetPasswordFragment reset = (ResetPasswordFragment) fragment;
                AppConfig.setLongPref("ResetPasswordVerificationCountdownEndTimeV2", endTime);
                timer = new VerificationCountdownTimer(reset, VERIFICATION_COUNTDOWN_MILLIS, 1);
                reset.countdownTimer = timer;
            }
            timer.start();
            if (StringUtils.isNotEmpty(message)) {
                Toast.makeText(FVApp.appContext, message, Toast.LENGTH_SHORT).show();
            }
        } else if (fragment instanceof RegisterFragment) {
            RegisterFragment register = (RegisterFragment) fragment;
            String password = register.mTextPassword.getText() == null ? "" : register.mTextPassword.getText().toString().trim();
            ((LoginActivity) register.requireActivity()).signIn(register.getAccountName(), password);
        } else {
            ResetPasswordFragment reset = (ResetPasswordFragment) fragment;
            if (StringUtils.isNotEmpty(message)) {
                MessageDialog.showMessage(message);
            }
            Navigation.findNavController(reset.requireActivity(), R.id.loginContent).navigateUp();
        }
    }
}
