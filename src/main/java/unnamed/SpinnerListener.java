package unnamed;

import com.garralia.android.fvclient.fragment.login.LoginFragment;
import com.garralia.android.fvclient.view.SpinnerEditText;

/**
 * Kind 3: an account name picked from the sign-in drop-down empties the password field and moves
 * the focus there.
 */
public final class SpinnerListener implements SpinnerEditText.InputListener {
    public final LoginFragment fragment;
    public final int kind;

    public SpinnerListener(LoginFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(SpinnerEditText view, String value) {
        fragment.passwordInput.setText("");
        fragment.passwordInput.requestFocus();
    }
}
