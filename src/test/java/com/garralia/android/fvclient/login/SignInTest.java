/*
 * Covers the sign-in page against the test server with a good password, a wrong one, an empty one,
 * the agreement left unticked, and a stopped server. Success is judged by assertMainOpened.
 * Failure is judged by the dialog's message together with loginRequestId back at
 * LoginActivity.resultNone, so no attempt is left running.
 */
package com.garralia.android.fvclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.fragment.login.LoginFragment;

import org.junit.Test;

import unnamed.MessageDialog;

/** Signing in with phone or email and password. */
public class SignInTest extends LoginScreens {
    @Test
    public void theRightPasswordOpensTheMainScreen() {
        launch();
        signInOnScreen(ACCOUNT, PASSWORD);
        assertMainOpened();
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        launch();
        signInOnScreen(ACCOUNT, "wrong-password");
        idleUntil(() -> dialogShown("Wrong account name or password"));
        // Beyond the id returning to resultNone, the activity must stay open and start nothing.
        assertEquals(LoginActivity.resultNone, activity.loginRequestId);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        launch();
        LoginFragment login = (LoginFragment) page();
        login.accountNameInput.setText(ACCOUNT);
        login.agreeCheckBox.setChecked(true);
        // With a name entered and the box ticked but no password, the button stays disabled.
        assertFalse(login.loginButton.isEnabled());
        // The keyboard's done key goes through the same check as the button.
        login.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // No request is started from the done key either.
        assertEquals(LoginActivity.resultNone, activity.loginRequestId);

        login.passwordInput.setText(PASSWORD);
        // Filling in the password alone enables the button, so the empty password was the only
        // thing holding it.
        assertTrue(login.loginButton.isEnabled());
    }

    @Test
    public void withoutTheAgreementTickedTheAppAsksFirst() {
        launch();
        LoginFragment login = (LoginFragment) page();
        login.accountNameInput.setText(ACCOUNT);
        login.passwordInput.setText(PASSWORD);
        // The box is left unticked, so the tap asks in a dialog instead of sending a request.
        login.loginButton.performClick();
        assertEquals(LoginActivity.resultNone, activity.loginRequestId);
        // The dialog just shown is the last entry in MessageDialog.dialogs.
        MessageDialog ask = (MessageDialog) MessageDialog.dialogs.get(MessageDialog.dialogs.size() - 1);
        assertEquals(activity.getString(R.string.title_agreement), ask.title);

        // Agreeing in the dialog ticks the box and carries on with the sign-in without a second
        // tap.
        ask.dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(login.agreeCheckBox.isChecked());
        assertMainOpened();
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        launch();
        // The server is stopped after launch, so the sign-in request fails at the network instead
        // of getting a server message.
        server.stop();
        signInOnScreen(ACCOUNT, PASSWORD);
        idleUntil(() -> dialogShown(activity.getString(R.string.prompt_signing_in_failed_network_error)));
        // The attempt is over, so the next tap starts a new one.
        assertEquals(LoginActivity.resultNone, activity.loginRequestId);
    }
}
