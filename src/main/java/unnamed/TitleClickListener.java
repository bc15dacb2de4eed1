package unnamed;

import android.view.View;

import androidx.navigation.Navigation;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.login.ResetPasswordFragment;

/**
 * Kind 2: a tap on the reset-password title leaves the page, as its back arrow does.
 */
public final class TitleClickListener implements View.OnClickListener {
    public final int kind;
    public final ResetPasswordFragment fragment;

    public TitleClickListener(int kind, ResetPasswordFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Navigation.findNavController(fragment.requireActivity(), R.id.loginContent).navigateUp();
    }
}
