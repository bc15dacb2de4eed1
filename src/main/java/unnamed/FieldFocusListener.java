package unnamed;

import android.view.View;

import com.garralia.android.fvclient.fragment.login.RegisterFragment;
import com.garralia.android.fvclient.fragment.login.ResetPasswordFragment;

/**
 * Checks a field of the register or reset-password form as the focus moves. A field that gains
 * the focus is shown as valid; one that loses it shows its real state. Kind 1 is the account, 2
 * the password, 0 the verification code, whose focus checks the account the code was sent to.
 */
public final class FieldFocusListener implements View.OnFocusChangeListener {
    public final Object fragment;
    public final int kind;

    public FieldFocusListener(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (fragment instanceof RegisterFragment) {
            RegisterFragment register = (RegisterFragment) fragment;
            switch (kind) {
                case 0:
                    if (hasFocus) {
                        register.setAccountValid(false);
                    }
                    break;
                case 1:
                    register.setAccountValid(hasFocus);
                    break;
                case 2:
                    register.setPasswordValid(hasFocus);
                    break;
            }
        } else {
            ResetPasswordFragment reset = (ResetPasswordFragment) fragment;
            switch (kind) {
                case 0:
                    if (hasFocus) {
                        reset.validateAccount(false);
                    }
                    break;
                case 1:
                    reset.validateAccount(hasFocus);
                    break;
                case 2:
                    reset.validatePassword(hasFocus);
                    break;
            }
        }
    }
}
