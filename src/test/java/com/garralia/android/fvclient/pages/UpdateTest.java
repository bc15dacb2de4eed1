/*
 * Checks the app-update flow from the update dialog onward. The test server publishes an update
 * with a download and checksum, and signing in brings that offer into
 * FVNetClient.mResponseApiLoginSync. upgrade then taps "Upgrade now", runs the UpdateActivity it
 * starts until it finishes, and returns what that activity started next. A matching checksum
 * yields an install intent, while a checksum the download fails gives no intent and a failure
 * dialog. The second test marks the offer as in the market and expects a Play Store intent.
 */
package com.garralia.android.fvclient.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.UpdateActivity;
import com.garralia.android.fvcore.FVNetClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import app.items.LoginSync;
import app.util.DigestUtils;

/**
 * An offered update is downloaded from the server; a good file goes to the installer, a bad
 * one is refused, and an update the server puts in the market opens the store instead.
 */
public class UpdateTest extends PagesTest {
    @Test
    public void installsAGoodDownloadAndRefusesABadChecksum() {
        // Any bytes serve as the package; their hash is what the offer carries as its checksum.
        byte[] apk = "update package 9.9.9".getBytes(StandardCharsets.UTF_8);
        String url = server.addDownload("app-9.9.9.apk", apk);
        server.setAppUpdate("9.9.9", url, false, DigestUtils.hash(apk), "");
        signIn(ACCOUNT, PASSWORD);
        // A plain activity stands in for whatever screen is showing, so the update dialog has a
        // host and can be paused and resumed around the updater.
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();

        Intent install = upgrade(shown);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent reads the file through the app's FileProvider, whose authority is
        // checked here.
        assertEquals("com.garralia.android.aijiasuclient.fileprovider", install.getData().getAuthority());

        server.setAppUpdate("9.9.9", url, false, "00000000000000000000000000000000", "");
        // Signing in again fetches the changed offer, so the next upgrade uses the new checksum.
        signIn(ACCOUNT, PASSWORD);
        assertNull(upgrade(shown));
        assertTrue(dialogTextShown(String.format(FVApp.appContext.getString(R.string.prompt_update_failed), "Bad checksum")));
        // Closing the failure dialog keeps it from being found by later dialog lookups.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void anUpdateInTheMarketOpensTheStore() {
        signIn(ACCOUNT, PASSWORD);
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        LoginSync sync = FVNetClient.mResponseApiLoginSync;
        // Here the offer is edited directly on the login-sync object rather than through the
        // server, since no download takes place.
        sync.latestVersion = "9.9.9";
        sync.updateOptional = server.baseUrl() + "/download/app.apk";
        sync.updateInMarket = true;
        UpdateActivity.showUpdateDialog(UpdateActivity.UpdateType.User, sync);
        // A positive window height shows the dialog was laid out with a size.
        assertTrue(ShadowDialog.getLatestDialog().getWindow().getAttributes().height > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent store = shadowOf(shown.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garralia.android.aijiasuclient", store.getDataString());
    }

    /**
     * Offers the update, taps "Upgrade now" and runs the updater until the shown activity is back;
     * returns the activity the updater started, if any.
     */
    private static Intent upgrade(ActivityController<Activity> shown) {
        // Also asserts that the positive button starts UpdateActivity, which the caller's test
        // fails on if it does not.
        UpdateActivity.showUpdateDialog(UpdateActivity.UpdateType.User, FVNetClient.mResponseApiLoginSync);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent start = shadowOf(shown.get().getApplication()).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), start.getComponent().getClassName());
        // The host is paused first, as it would be when the updater comes to the front.
        shown.pause();
        ActivityController<UpdateActivity> updater = Robolectric.buildActivity(UpdateActivity.class, start).setup();
        // The updater finishes itself once the download and checksum check are over; waiting on
        // isFinishing covers both outcomes.
        idleUntil(() -> updater.get().isFinishing());
        updater.pause().stop().destroy();
        shown.resume();
        // Idling after the host resumes lets dialogs posted by the updater be shown before the
        // caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the updater started nothing, as in the bad-checksum case.
        return shadowOf(updater.get()).getNextStartedActivity();
    }
}
