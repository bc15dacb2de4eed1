/*
 * Follows a password change from the account page. The account page hands the change-password URL
 * to a modify page in password mode. The test changes the password on the server, as the web page
 * would, then sends the page's success command carrying the new password. The app must store the
 * password, refresh the login sync with it and show a success dialog. Once the dialog is tapped,
 * the account page is shown again.
 */
package com.garralia.android.fvclient.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.AccountSecurityFragment;
import com.garralia.android.fvclient.fragment.main.ModifyAccountWebViewFragment;
import com.garralia.android.fvcore.FVNetClient;

import org.junit.Test;

import java.util.LinkedHashMap;

import app.config.AppConfig;
import unnamed.MessageDialog;

/** The account page opens the change-password page; its success stores the new password and signs in again. */
public class AccountSecurityTest extends PagesTest {
    @Test
    public void aChangedPasswordIsStoredAndUsedForTheNextSignIn() {
        openMain();
        AccountSecurityFragment account = (AccountSecurityFragment) open(R.id.action_tabFragment_to_accountSecurityFragment);
        assertTrue(account.pageUrl, account.pageUrl.startsWith(server.baseUrl() + "/User/Profile"));

        // True means the account page handled the link itself; the next lines show it opened the
        // modify page.
        assertTrue(account.onOverrideUrlLoading("/User/ChangePassword"));
        shadowOf(Looper.getMainLooper()).idle();
        ModifyAccountWebViewFragment modify = (ModifyAccountWebViewFragment) activity.getCurrentFragment();
        assertEquals(ModifyAccountWebViewFragment.Mode.Password, modify.mode);
        assertTrue(modify.pageUrl, modify.pageUrl.startsWith(server.baseUrl() + "/User/ChangePassword"));

        // The web page has changed the password on the server and reports it.
        server.addAccount(ACCOUNT, "newpass789", false);
        // The parameters match what the web page sends: the new password under "Password".
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Password", "newpass789");
        assertTrue(modify.handleCommand("cmd", "/changePasswordSuccess", params));
        // Both the finished refresh and the stored preference are awaited, since the finished
        // refresh alone does not show which password was saved.
        idleUntil(() -> activity.loginSyncRequestId == 0 && "newpass789".equals(AppConfig.getStringPref("Password", "")));
        // The server already holds newpass789, so a successful sign-in shows the refresh sent the
        // new password.
        assertTrue(FVNetClient.mResponseApiLoginSync.isAuthOk());
        // The account name preference is left as it was.
        assertEquals(ACCOUNT, AppConfig.getStringPref("AccountName", ""));

        MessageDialog done = lastDialog();
        assertEquals(activity.getString(R.string.prompt_changed_successfully), String.valueOf(done.message));
        tap(done, true);
        shadowOf(Looper.getMainLooper()).idle();
        // After OK the modify page is gone and the account page is current again.
        assertTrue(activity.getCurrentFragment() instanceof AccountSecurityFragment);
    }
}
