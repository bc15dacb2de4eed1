package unnamed;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;

import com.garralia.android.fvclient.fragment.login.LoginFragment;
import com.garralia.android.fvclient.fragment.login.RegisterFragment;
import com.garralia.android.fvclient.fragment.login.ResetPasswordFragment;

import app.config.AppConfig;
import app.util.StringUtils;

/**
 * Keeps a form's buttons in step with its fields. Kind 0 enables the submit button only while the
 * form is complete (sign in, register, reset password). Kind 1 enables "get code" only while the
 * account and the captcha are filled in and no resend countdown is running.
 */
public final class FormTextWatcher implements TextWatcher {
    public final Object owner;
    public final int kind;

    public FormTextWatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (owner instanceof LoginFragment) {
            LoginFragment fragment = (LoginFragment) owner;
            fragment.loginButton.setEnabled(fragment.hasInput());
        } else if (owner instanceof RegisterFragment) {
            RegisterFragment fragment = (RegisterFragment) owner;
            if (kind == 0) {
                fragment.mButtonRegister.setEnabled(fragment.isFormComplete());
            } else {
                String account = fragment.mTextAccount.getText() == null ? "" : fragment.mTextAccount.getText().toString().trim();
                fragment.mButtonGetVerificationCode.setEnabled(fragment.isRegisterAccountValid(account)
                        && StringUtils.isNotBlank(fragment.mTextCaptcha.getText())
                        && !isCountingDown("RegisterVerificationCountdownEndTimeV2"));
            }
        } else {
            ResetPasswordFragment fragment = (ResetPasswordFragment) owner;
            if (kind == 0) {
                fragment.resetPasswordButton.setEnabled(fragment.isInputComplete());
            } else {
                fragment.getVerificationCodeButton.setEnabled(StringUtils.isNotBlank(fragment.accountEditText.getText())
                        && StringUtils.isNotBlank(fragment.captchaEditText.getText())
                        && !isCountingDown("ResetPasswordVerificationCountdownEndTimeV2"));
            }
        }
    }

    /**
     * The stored end time is on the elapsedRealtime clock, as the fragments write it.
     */
    private static boolean isCountingDown(String endTimeKey) {
        return AppConfig.getLongPref(endTimeKey, 0) > SystemClock.elapsedRealtime();
    }
}
