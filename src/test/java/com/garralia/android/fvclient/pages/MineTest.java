/*
 * Opens the Mine tab after signing in and checks the account name, membership line and purchase
 * text it shows, then two of its actions. The server-pages toggle sets UseLegacyServerPages in
 * AppSettings and relabels itself to offer the new pages. The order-records row opens a web page
 * at the server's orders path, with its title.
 */
package com.garralia.android.fvclient.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.BaseMainWebFragment;
import com.garralia.android.fvclient.fragment.main.MineFragment;
import com.garralia.android.fvclient.fragment.main.TabFragment;

import org.junit.Test;

import app.settings.AppSettings;

/** The Mine tab shows the account and membership, keeps the server-pages switch, and opens its rows. */
public class MineTest extends PagesTest {
    @Test
    public void showsTheAccountAndOpensItsRows() {
        openMain();
        TabFragment tabs = (TabFragment) activity.getCurrentFragment();
        tabs.bottomNav.setSelectedItemId(R.id.mineFragment);
        shadowOf(Looper.getMainLooper()).idle();
        MineFragment mine = (MineFragment) tabs.getCurrentFragment();

        assertEquals(ACCOUNT, mine.accountNameText.getText().toString());
        // The expected membership text is the status format resource filled in with the app name
        // resource.
        assertEquals(activity.getString(R.string.text_membership_status, activity.getString(R.string.app)),
                mine.membershipStatusText.getText().toString());
        assertEquals(activity.getString(R.string.action_purchase_now), mine.purchaseText.getText().toString());

        TextView toggle = mine.rootView.findViewById(R.id.buttonToggleServerUi);
        toggle.performClick();
        // After one tap the setting reads true and the button now offers the switch back to the
        // new server pages.
        assertTrue(AppSettings.getBoolean("UseLegacyServerPages", false));
        assertEquals(activity.getString(R.string.action_switch_to_new_server_ui), toggle.getText().toString());

        mine.orderRecordLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseMainWebFragment orders = (BaseMainWebFragment) activity.getCurrentFragment();
        // The URL is matched by prefix, with the URL as the failure message, and the title must be
        // the order-records string.
        assertTrue(orders.pageUrl, orders.pageUrl.startsWith(server.baseUrl() + "/User/MyOrders"));
        assertEquals(activity.getString(R.string.action_order_records), orders.title);
    }
}
