package com.garralia.android.fvclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.AppTest;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvclient.fragment.main.TabFragment;
import com.garralia.android.fvclient.legacy.ServersLevelOneFragment;
import com.garralia.android.fvcore.FVNetClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.prefs.PrefHelper;
import app.settings.AppSettings;
import unnamed.MessageDialog;

/** The main screen's intent actions, and the sign-out when the server refuses a login-sync refresh. */
public class MainActivityTest extends AppTest {
    private static final String ACTION = "com.garralia.android.fvclient.activity.MainActivity.";
    private ActivityController<MainActivity> controller;

    /** Signs in and opens the main screen once its start-up login-sync refresh (posted after 100 ms) is over. */
    private MainActivity openMain() {
        signIn(ACCOUNT, PASSWORD);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(FVApp.instance, MainActivity.class)).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idleUntil(() -> activity.loginSyncRequestId == 0);
        return activity;
    }

    private void send(String action) {
        controller.newIntent(new Intent(ACTION + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handlesItsActionsAndSignsOutWhenTheRefreshIsRefused() {
        MainActivity activity = openMain();
        TabFragment tabs = (TabFragment) activity.getCurrentFragment();
        assertEquals(R.id.homeFragment, tabs.bottomNav.getSelectedItemId());

        // OnLogin offers the tutorial once, over the Home tab.
        PrefHelper.putInt(FVApp.instance, "PrefCommon", "TutorialVersion", 0);
        send("OnLogin");
        assertEquals(1, PrefHelper.getInt(FVApp.instance, "PrefCommon", "TutorialVersion", 0));
        assertNotNull(activity.tutorialOverlay);

        // SelectServer opens the server groups. DoConnect without a chosen server opens them from
        // Home only: on the groups page it leaves the page as it is. OpenHome brings back Home.
        AppSettings.setSelectedServerId("");
        send("SelectServer");
        assertTrue(activity.getCurrentFragment() instanceof ServerGroupsFragment);
        send("DoConnect");
        assertTrue(activity.getCurrentFragment() instanceof ServerGroupsFragment);
        send("OpenHome");
        tabs = (TabFragment) activity.getCurrentFragment();
        assertEquals(R.id.homeFragment, tabs.bottomNav.getSelectedItemId());
        send("DoConnect");
        assertTrue(activity.getCurrentFragment() instanceof ServerGroupsFragment);

        // A payment result returns to Home with its dialog; the dialog's OK reloads the account.
        controller.newIntent(new Intent(ACTION + "OnPaymentResult").putExtra(ACTION + "PaymentResult", "Success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof TabFragment);
        MessageDialog dialog = (MessageDialog) MessageDialog.dialogs.get(MessageDialog.dialogs.size() - 1);
        assertEquals(activity.getString(R.string.prompt_purchase_success), dialog.message);
        dialog.dialog.findViewById(R.id.positiveButton).performClick();
        assertNotEquals(0, activity.loginSyncRequestId);
        idleUntil(() -> activity.loginSyncRequestId == 0);

        // The server no longer takes the saved password: the refresh ends in a dialog whose OK
        // signs out to the login screen.
        server.addAccount(ACCOUNT, "changed456", false);
        activity.refreshLoginSync();
        idleUntil(() -> activity.loginSyncRequestId == 0);
        assertFalse(FVNetClient.mResponseApiLoginSync.isAuthOk());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensTheLegacyServerPagesWhileTheMineSwitchIsOn() {
        MainActivity activity = openMain();
        AppSettings.saveBoolean("UseLegacyServerPages", true);
        send("SelectServer");
        assertTrue(activity.getCurrentFragment() instanceof ServersLevelOneFragment);
    }
}
