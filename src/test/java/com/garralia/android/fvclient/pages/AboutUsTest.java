/*
 * Opens the about page from the main tabs and checks what it shows and where its rows lead. The
 * version line must match the string resource filled in with AppConfig.appVersion. The update
 * check, with no update on offer, ends in a dialog whose OK is tapped. The terms row replaces the
 * page with a web page at the server's terms path. The record row starts a view intent for the
 * record address resource.
 */
package com.garralia.android.fvclient.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.fragment.main.AboutUsFragment;
import com.garralia.android.fvclient.fragment.main.BaseMainWebFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;

/** The about page shows the version, checks for updates, opens the terms and the record address. */
public class AboutUsTest extends PagesTest {
    @Test
    public void showsTheVersionChecksForUpdatesAndOpensTheTerms() {
        openMain();
        AboutUsFragment about = (AboutUsFragment) open(R.id.action_tabFragment_to_aboutUsFragment);
        View root = about.getView();
        // The expected text is built the same way as the shown one, from the format resource and
        // the configured version.
        assertEquals(activity.getString(R.string.text_version_name, AppConfig.appVersion),
                ((TextView) root.findViewById(R.id.textVersionName)).getText().toString());

        // The server offers no update.
        root.findViewById(R.id.layoutCheckForUpdates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogTextShown(activity.getString(R.string.prompt_already_latest_version)));
        // The latest-version dialog is closed before the terms row is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        root.findViewById(R.id.textTermsOfService).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseMainWebFragment terms = (BaseMainWebFragment) activity.getCurrentFragment();
        // The URL is matched by prefix, with the URL as the failure message, and the title must be
        // the terms string.
        assertTrue(terms.pageUrl, terms.pageUrl.startsWith(server.baseUrl() + "/terms"));
        assertEquals(activity.getString(R.string.text_terms_of_agreement), terms.title);
    }

    @Test
    public void theRecordLineOpensTheRecordAddress() {
        openMain();
        AboutUsFragment about = (AboutUsFragment) open(R.id.action_tabFragment_to_aboutUsFragment);
        // Earlier started activities are cleared, so the next one read is the intent from the
        // record tap and not one left over from opening the main screen.
        shadowOf(FVApp.instance).clearNextStartedActivities();
        about.getView().findViewById(R.id.textRecord).performClick();
        Intent browser = shadowOf(FVApp.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The record address comes from a string resource and is opened as an ACTION_VIEW intent
        // through the application.
        assertEquals(activity.getString(R.string.url_icp_record), browser.getDataString());
    }
}
