/*
 * Runs registration against the test server. One test goes from the captcha picture through the
 * SMS code to a signed-in main screen. The other opens the register page by intent and checks that
 * the server refuses an account it already holds. Both read the captcha text and verification code
 * back from the server. Both wait for the fragment's request ids to return to 0 before acting on a
 * reply.
 */
package com.garralia.android.fvclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.login.LoginFragment;
import com.garralia.android.fvclient.fragment.login.RegisterFragment;
import com.garralia.android.fvcore.FVNetClient;

import org.junit.Test;

/** Registering a phone number with captcha and SMS code, then signing in. */
public class RegisterTest extends LoginScreens {
    /**
     * Distinct from ACCOUNT, which the second test shows the server refuses as already registered.
     */
    private static final String PHONE = "13900139000";

    @Test
    public void aRegisteredPhoneNumberIsSignedIn() {
        launch();
        ((LoginFragment) page()).registerText.performClick();
        idleUntil(() -> page() instanceof RegisterFragment);
        assertEquals(R.id.registerFragment, destination());
        RegisterFragment register = (RegisterFragment) page();

        // The captcha is fetched when the page opens and shown as a picture.
        idleUntil(() -> register.captchaRequestId == 0 && server.lastCaptchaText("Register") != null);
        assertNotNull(register.captchaImage.getDrawable());
        register.mTextAccount.setText(PHONE);
        register.mTextCaptcha.setText(server.lastCaptchaText("Register"));
        register.mButtonGetVerificationCode.performClick();
        // Both conditions are needed. The id back at 0 shows the send request has ended, and the
        // server's record shows a code was issued for this number.
        idleUntil(() -> register.mSendRequestId == 0 && server.lastVerifyCode(PHONE) != null);

        register.mTextVerificationCode.setText(server.lastVerifyCode(PHONE));
        register.mTextPassword.setText("newpass123");
        register.mCheckBoxAgree.setChecked(true);
        register.mButtonRegister.performClick();
        assertMainOpened();
        // The user name the client kept from its login sync must be the one the server holds for
        // this phone, so the sign-in used the new account.
        assertEquals(server.userName(PHONE), FVNetClient.mResponseApiLoginSync.userName);
    }

    /** The DoRegister action opens on this page; a number already registered is refused by the server. */
    @Test
    public void theServersRefusalIsShownAndHaveAnAccountGoesBack() {
        // The intent action alone makes the activity start on the register page instead of sign
        // in, as the destination check confirms.
        launch(new Intent("com.garralia.LoginActivity.DoRegister"));
        idleUntil(() -> page() instanceof RegisterFragment);
        assertEquals(R.id.registerFragment, destination());
        RegisterFragment register = (RegisterFragment) page();
        idleUntil(() -> register.captchaRequestId == 0 && server.lastCaptchaText("Register") != null);
        register.mTextAccount.setText(ACCOUNT);
        register.mTextCaptcha.setText(server.lastCaptchaText("Register"));
        register.mButtonGetVerificationCode.performClick();
        // ACCOUNT is already known to the server, so the code request ends in this dialog instead
        // of an SMS.
        idleUntil(() -> dialogShown("This account is already registered"));
        // No code went out, so no resend countdown holds the button.
        assertTrue(register.mButtonGetVerificationCode.isEnabled());

        // The have-an-account button takes the register page back to sign in.
        register.mButtonHaveAccount.performClick();
        idleUntil(() -> page() instanceof LoginFragment);
    }
}
