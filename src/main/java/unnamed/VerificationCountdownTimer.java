package unnamed;

import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.login.RegisterFragment;
import com.garralia.android.fvclient.fragment.login.ResetPasswordFragment;

import app.util.CountdownTimer;

/**
 * The resend countdown of the "get code" button, one tick a second: kind 0 on the register form,
 * 1 on the reset-password form. While it runs the button shows the seconds left and stays
 * disabled; at the end it is enabled again with its own label.
 */
public final class VerificationCountdownTimer extends CountdownTimer {
    public final Object fragment;
    public final int kind;

    public VerificationCountdownTimer(Object fragment, long millisInFuture, int kind) {
        super(millisInFuture, 1000);
        this.fragment = fragment;
        this.kind = kind;
    }

    private TextView button() {
        return kind == 0 ? ((RegisterFragment) fragment).mButtonGetVerificationCode
                : ((ResetPasswordFragment) fragment).getVerificationCodeButton;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        TextView button = button();
        button.setEnabled(false);
        // Rounded up, so the last second still reads 1.
        button.setText(button.getContext().getString(R.string.prompt_verification_code_countdown,
                (int) ((millisUntilFinished + 999) / 1000)));
    }

    @Override
    public void onFinish() {
        TextView button = button();
        button.setEnabled(true);
        button.setText(R.string.action_get_verification_code);
    }
}
