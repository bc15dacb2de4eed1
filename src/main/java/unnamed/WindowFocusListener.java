package unnamed;

import android.view.ViewTreeObserver;

import com.garralia.android.fvclient.fragment.login.RegisterFragment;

/**
 * Waits for the register screen's window to get the focus (only then may the clipboard be read),
 * fills the invitation code from it once, and removes itself.
 */
public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final RegisterFragment fragment;

    public WindowFocusListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            fragment.copyInvitationCode();
            fragment.removeWindowFocusListener();
        }
    }
}
