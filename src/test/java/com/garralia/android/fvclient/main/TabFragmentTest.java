/*
 * Opens the main screen after signing in and checks the three bottom tabs and the unread marker on
 * Mine. The unread count starts at 0, so the badge is hidden. The test then moves the main looper
 * past the message interval, asks MainActivity to fetch messages and the announcement, and waits
 * until AppSettings shows one unread message and Home shows the announcement. Switching tabs
 * through bottomNav, with an idle of the main looper after each switch, must show Purchase, then
 * Mine with its message dot visible, then Home again.
 */
package com.garralia.android.fvclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.AppTest;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.HomeFragment;
import com.garralia.android.fvclient.fragment.main.MineFragment;
import com.garralia.android.fvclient.fragment.main.PurchaseFragment;
import com.garralia.android.fvclient.fragment.main.TabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.settings.AppSettings;

/**
 * The Home, Purchase and Mine tabs, and the red dot on Mine once MainActivity has fetched the
 * unread count (with the announcement, which Home then shows).
 */
public class TabFragmentTest extends AppTest {
    @Test
    public void switchesTabsAndMarksMineForUnreadMessages() {
        // The count is read from a static field, so it is reset first. Otherwise a value left
        // behind would show the badge from the start.
        AppSettings.setUnBrowsedMessageNum(0);
        signIn(ACCOUNT, PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(FVApp.instance, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabFragment tabs = (TabFragment) activity.getCurrentFragment();
        assertEquals(3, tabs.bottomNav.getMenu().size());
        // This Home instance is kept, and the announcement is checked on it later.
        HomeFragment home = (HomeFragment) tabs.getCurrentFragment();
        assertFalse(tabs.bottomNav.getBadge(R.id.mineFragment).isVisible());

        // The server holds one unread welcome message and an announcement. Both are asked for
        // once the message interval (600 s here) has passed.
        server.setAnnounce("Maintenance tonight", true);
        // Eleven minutes is 660 s, past the 600 s interval, so the fetch below is not held back by
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        activity.fetchMessagesAndAnnounce();
        // Waits for both results of the fetch: one unread message, and the announcement made
        // visible on Home.
        idleUntil(() -> AppSettings.unBrowsedMessageNum == 1 && home.announceLayout.getVisibility() == View.VISIBLE);
        assertTrue(tabs.bottomNav.getBadge(R.id.mineFragment).isVisible());
        assertEquals("Maintenance tonight", home.announceText.getText().toString());

        tabs.bottomNav.setSelectedItemId(R.id.purchaseFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getCurrentFragment() instanceof PurchaseFragment);
        tabs.bottomNav.setSelectedItemId(R.id.mineFragment);
        shadowOf(Looper.getMainLooper()).idle();
        // The dot inside Mine agrees with the badge on its tab.
        assertEquals(View.VISIBLE, ((MineFragment) tabs.getCurrentFragment()).messageCenterDot.getVisibility());
        tabs.bottomNav.setSelectedItemId(R.id.homeFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getCurrentFragment() instanceof HomeFragment);
    }
}
