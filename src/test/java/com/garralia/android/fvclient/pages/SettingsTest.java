/*
 * Checks that the settings page's switches and pickers are stored, read back by a restart and
 * taken by the VPN service on the next connect. The test then opens the prevent-disconnect page,
 * runs its battery command and signs out. Everything runs on one MainActivity, with the main
 * looper idled after each navigation so the new fragment is current.
 */
package com.garralia.android.fvclient.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.PreventDisconnectFragment;
import com.garralia.android.fvclient.fragment.main.SettingsFragment;
import com.garralia.android.fvclient.view.ConfigItemView;
import com.garralia.android.fvclient.vpn.VpnTest;
import com.garralia.android.fvcore.FVClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.LinkedHashMap;

import app.settings.AppSettings;
import unnamed.ConnectionUtil;

/**
 * Each setting is kept after a restart and taken by the next connect, the prevent-disconnect
 * page opens the battery settings, and sign out leaves for sign-in.
 */
public class SettingsTest extends VpnTest {
    @Test
    public void settingsAreKeptAndTakenByTheNextConnect() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(FVApp.instance, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The main screen runs a login-sync request at start-up; the settings are only stable once
        // its id is back to zero.
        idleUntil(() -> activity.loginSyncRequestId == 0);
        // Signing in and loading the settings stamp no change of the user's.
        assertEquals("init", AppSettings.modifiedType);
        activity.navigateToDestination(R.id.action_tabFragment_to_settingsFragment);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment page = (SettingsFragment) activity.getCurrentFragment();

        // Switch-backed items are set directly, while the reconnect and VPN-mode items open a
        // dialog whose option layout is clicked.
        flip(page.networkLockItem, true);
        flip(page.allowRatingItem, false);
        flip(page.allowMatchDialogItem, false);
        page.automaticReconnectItem.performClick();
        // The same-city option is what later reads back as autoReconnectType 2.
        PagesTest.lastDialog().customView.findViewById(R.id.layoutReconnectSameCity).performClick();
        page.vpnModeItem.performClick();
        // The TCP option reads back as selectedImplTypeIndex 2, which the connect below delivers
        // to the service as implType 1.
        PagesTest.lastDialog().customView.findViewById(R.id.layoutImplTCP).performClick();

        // A restart reads the settings back from the store.
        AppSettings.networkLock = false;
        AppSettings.ratingDialog = true;
        AppSettings.allowMatchDialog = true;
        AppSettings.autoReconnectType = 0;
        AppSettings.selectedImplTypeIndex = 0;
        // The fields were just overwritten with other values, so each assertion below can pass
        // only if initAppConfig reloaded it from the store.
        FVApp.instance.initAppConfig();
        assertTrue(AppSettings.networkLock);
        assertFalse(AppSettings.ratingDialog);
        assertFalse(AppSettings.allowMatchDialog);
        assertEquals(2, AppSettings.autoReconnectType);
        assertEquals(2, AppSettings.selectedImplTypeIndex);

        ConnectionUtil.manager.connect(FVApp.appContext, 3, 0);
        // Exactly one start must reach the service; the settings it received are checked once it
        // reports State_Connected.
        assertEquals(1, deliverStarts());
        idleUntil(() -> state().mState == FVClient.State_Connected);
        assertTrue(service.networkLock);
        assertEquals(2, service.autoReconnectType);
        assertEquals(1, service.implType);

        page.preventDisconnectItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreventDisconnectFragment prevent = (PreventDisconnectFragment) activity.getCurrentFragment();
        // True means the page handled the command; the activity it starts is read from the
        // application's started-activity queue.
        assertTrue(prevent.handleCommand("cmd", "/goToBatterySetting", new LinkedHashMap<>()));
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS",
                shadowOf(FVApp.instance).getNextStartedActivity().getAction());
        // Going back returns to the settings page, so its sign-out button is the one on screen
        // again.
        activity.navigateUp();
        shadowOf(Looper.getMainLooper()).idle();

        page.logoutButton.performClick();
        // Sign out asks first; only the positive button leads to LoginActivity.
        PagesTest.tap(PagesTest.lastDialog(), true);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Setting the switch, not clicking it, gives a fixed state whatever the current one is, and
     * the switch's change listener does the storing.
     */
    private static void flip(ConfigItemView item, boolean on) {
        PagesTest.switchOf(item).setChecked(on);
    }
}
