/*
 * Resets the password of an email account through the forgot-password page, then signs in twice.
 * The first sign-in shows the old password is refused and the second shows the new one opens the
 * main screen. The account name typed on sign in must appear in the reset form. The captcha and
 * verification code are read from the server once the fragment's request ids are back at 0.
 */
package com.garralia.android.fvclient.login;

import static org.junit.Assert.assertEquals;

import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.fragment.login.LoginFragment;
import com.garralia.android.fvclient.fragment.login.ResetPasswordFragment;

import org.junit.Test;

/** Resetting a forgotten password with captcha and verification code. */
public class ResetPasswordTest extends LoginScreens {
    private static final String EMAIL = "reset@example.com";

    @Test
    public void onlyTheNewPasswordSignsIn() {
        // The account is seeded with the old password, so the later sign-in with that password has
        // an account to be refused on.
        server.addAccount(EMAIL, "oldpass123", false);
        launch();
        LoginFragment login = (LoginFragment) page();
        login.accountNameInput.setText(EMAIL);
        login.forgotPasswordText.performClick();
        idleUntil(() -> page() instanceof ResetPasswordFragment);
        ResetPasswordFragment reset = (ResetPasswordFragment) page();
        // The account name typed on the sign-in page is carried over.
        assertEquals(EMAIL, reset.accountEditText.getText().toString());

        idleUntil(() -> reset.captchaRequestId == 0 && server.lastCaptchaText("ResetPassword") != null);
        reset.captchaEditText.setText(server.lastCaptchaText("ResetPassword"));
        reset.getVerificationCodeButton.performClick();
        // Waiting on both the request id and the server's stored code keeps the code field from
        // being filled before a code was issued.
        idleUntil(() -> reset.verifyCodeRequestId == 0 && server.lastVerifyCode(EMAIL) != null);

        reset.verificationCodeEditText.setText(server.lastVerifyCode(EMAIL));
        reset.passwordEditText.setText("newpass456");
        reset.resetPasswordButton.performClick();
        // Done, the page goes back to sign in.
        idleUntil(() -> page() instanceof LoginFragment);

        // The old password must fail with the server's message. loginRequestId back at resultNone
        // shows the attempt is over, so the next tap starts a new one.
        signInOnScreen(EMAIL, "oldpass123");
        idleUntil(() -> dialogShown("Wrong account name or password"));
        assertEquals(LoginActivity.resultNone, activity.loginRequestId);

        // Same page and same account, with only the password changed, so reaching the main screen
        // shows the reset took effect.
        signInOnScreen(EMAIL, "newpass456");
        assertMainOpened();
    }
}
