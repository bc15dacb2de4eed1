/*
 * Checks that the help page's web view loads from the test server with the login token as a Bearer
 * header. Its fvcallback links are fed to the WebViewClient to open an inner web page and then the
 * feedback page.
 */
package com.garralia.android.fvclient.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.BaseMainWebFragment;
import com.garralia.android.fvclient.fragment.main.FeedbackFragment;
import com.garralia.android.fvclient.fragment.main.HelpFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** A page loads with the login's Bearer header, and the page's fvcallback commands lead to other pages. */
public class WebPagesTest extends PagesTest {
    @Test
    public void pagesCarryTheLoginAndFollowTheirCommands() {
        openMain();
        HelpFragment help = (HelpFragment) open(R.id.action_global_helpFragment);
        WebView web = help.webViewLayout.findViewById(R.id.fvWebView);
        ShadowWebView shadow = shadowOf(web);
        // The URL is passed as the failure message, so a mismatch shows what was loaded.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(server.baseUrl() + "/help"));
        assertEquals("Bearer " + server.loginToken(ACCOUNT), shadow.getLastAdditionalHttpHeaders().get("Authorization"));

        // A true return means the client took over the link instead of loading it, and the
        // navigation it queued runs on the next idle.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "fvcallback://cmd/innerWeb?Path=User/UsageRecords"));
        shadowOf(Looper.getMainLooper()).idle();
        BaseMainWebFragment inner = (BaseMainWebFragment) activity.getCurrentFragment();
        // The Path parameter is appended to the server's base URL for the inner page.
        assertTrue(inner.pageUrl, inner.pageUrl.startsWith(server.baseUrl() + "/User/UsageRecords"));

        WebView innerWeb = inner.webViewLayout.findViewById(R.id.fvWebView);
        assertTrue(shadowOf(innerWeb).getWebViewClient().shouldOverrideUrlLoading(innerWeb, "fvcallback://cmd/goToFeedback"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof FeedbackFragment);
    }
}
