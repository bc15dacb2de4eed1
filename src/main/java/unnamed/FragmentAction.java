package unnamed;

import com.garralia.android.fvclient.fragment.login.RegisterFragment;
import com.garralia.android.fvclient.fragment.login.ResetPasswordFragment;
import com.garralia.android.fvcore.FVNetClient;

/**
 * Steps of the register and reset-password forms. RegisterFragment: 0 cancels the code request,
 * 1 is the keyboard's done key (the register button), 2 cancels the register request, 3 registers
 * once the agreement is accepted. ResetPasswordFragment: 0 cancels the reset request, 1 is the
 * keyboard's done key (reset), 3 cancels the code request.
 */
public final class FragmentAction implements Runnable {
    public final Object fragment;
    public final int kind;

    public FragmentAction(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fragment instanceof RegisterFragment) {
            RegisterFragment register = (RegisterFragment) fragment;
            switch (kind) {
                case 0:
                    FVNetClient.Instance().httpRequestCancel(register.mSendRequestId);
                    register.mSendRequestId = 0;
                    break;
                case 1:
                    register.onClick(register.mButtonRegister);
                    break;
                case 2:
                    FVNetClient.Instance().httpRequestCancel(register.mRegisterRequestId);
                    register.mRegisterRequestId = 0;
                    break;
                case 3:
                    register.submitRegister();
                    break;
            }
            return;
        }
        ResetPasswordFragment reset = (ResetPasswordFragment) fragment;
        switch (kind) {
            case 0:
                FVNetClient.Instance().httpRequestCancel(reset.resetRequestId);
                reset.resetRequestId = 0;
                break;
            case 1:
                reset.resetPassword();
                break;
            case 3:
                FVNetClient.Instance().httpRequestCancel(reset.verifyCodeRequestId);
                reset.verifyCodeRequestId = 0;
                break;
        }
    }
}
