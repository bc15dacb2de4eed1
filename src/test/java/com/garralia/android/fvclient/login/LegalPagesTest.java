/*
 * Checks that the sign-in page's two agreement links and its anti-fraud link each open a web page
 * at the test server's path, with the right title, before anyone signs in, and that back returns
 * to sign in. The test reads the clickable spans out of the privacy text and clicks them by index.
 * It hands each step to assertPage, which waits for the web page, checks the destination, URL
 * prefix and title, then presses back and waits for sign in. After each return the fragment is
 * fetched again through page().
 */
package com.garralia.android.fvclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.AppWebViewFragment;
import com.garralia.android.fvclient.fragment.login.LoginFragment;

import org.junit.Test;

/** The terms, privacy and anti-fraud pages open from the sign-in page before signing in. */
public class LegalPagesTest extends LoginScreens {
    @Test
    public void eachLegalPageOpensAndBackReturns() {
        launch();
        LoginFragment login = (LoginFragment) page();
        Spanned agreement = (Spanned) login.privacyText.getText();
        ClickableSpan[] links = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
        // Exactly two links are expected. Index 0 is the terms link and index 1 the privacy link,
        // which is the order the clicks below rely on.
        assertEquals(2, links.length);

        links[0].onClick(login.privacyText);
        assertPage(R.id.termsFragment, "terms", R.string.text_terms_of_agreement);

        login = (LoginFragment) page();
        // The spans are read again from the current fragment's text; the array taken before the
        // terms page is not reused.
        links = ((Spanned) login.privacyText.getText()).getSpans(0, login.privacyText.getText().length(), ClickableSpan.class);
        links[1].onClick(login.privacyText);
        assertPage(R.id.privacyFragment, "privacy", R.string.text_privacy_policy);

        ((LoginFragment) page()).antiFraudText.performClick();
        assertPage(R.id.antiFraudFragment, "anti-fraud", R.string.text_anti_fraud);
    }

    /** The page shows the app's URL for it, and back returns to sign in. */
    private void assertPage(int destinationId, String path, int titleRes) {
        // The wait comes before the destination check, so destination() is read only once the web
        // page has replaced sign in.
        idleUntil(() -> page() instanceof AppWebViewFragment);
        assertEquals(destinationId, destination());
        AppWebViewFragment web = (AppWebViewFragment) page();
        // The URL is matched by prefix, so anything after the path still passes: base +
        // "/terms?x=1" matches path "terms". The URL itself is the failure message.
        assertTrue(web.pageUrl, web.pageUrl.startsWith(server.baseUrl() + "/" + path));
        assertEquals(activity.getString(titleRes), web.title);

        // Back goes through the activity's dispatcher, as the back key does. The wait leaves the
        // caller on the sign-in page for its next click.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idleUntil(() -> page() instanceof LoginFragment);
    }
}
