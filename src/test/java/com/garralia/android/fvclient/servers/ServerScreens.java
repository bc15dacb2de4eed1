package com.garralia.android.fvclient.servers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.AppTest;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.HomeFragment;
import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvclient.fragment.main.ServerNodesFragment;
import com.garralia.android.fvclient.fragment.main.TabFragment;
import com.garralia.android.fvcore.FVNetClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.items.Server;
import app.util.CommonUtils;
import unnamed.GroupItem;

/**
 * The server screens' test base: a signed-in main screen, navigation to a server screen, and
 * helpers that lay the screen out and read its rows. The stand-in server lists Tokyo #1 (s1) and
 * Osaka #1 (s2, members only) in Japan, and Los Angeles #1 (s3) in the United States.
 */
abstract class ServerScreens extends AppTest {
    protected MainActivity activity;

    /** Signs in as the unpaid test account and shows the main screen. */
    protected MainActivity openMain() {
        signIn(ACCOUNT, PASSWORD);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(FVApp.instance, MainActivity.class)).setup().get();
        // The start-up login-sync refresh is posted 100 ms after onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idleUntil(() -> activity.loginSyncRequestId == 0);
        return activity;
    }

    /** Taps the server row of the Home tab and returns the server screen it opens. */
    protected <T extends Fragment> T openFromHome() {
        TabFragment tabs = current();
        tabs.bottomNav.setSelectedItemId(R.id.homeFragment);
        shadowOf(Looper.getMainLooper()).idle();
        ((HomeFragment) tabs.getCurrentFragment()).layoutSelectServer.performClick();
        return current();
    }

    /** Goes back one screen and returns the screen shown then. */
    protected <T extends Fragment> T back() {
        Navigation.findNavController(activity, R.id.mainContent).popBackStack();
        return current();
    }

    /** Whether the main screen is back at the tabs, told to connect the selected server. */
    protected boolean homeConnects() {
        boolean onTabs = current() instanceof TabFragment;
        Bundle args = Navigation.findNavController(activity, R.id.mainContent).getCurrentBackStackEntry().getArguments();
        // The tabs start the connection as the connect button does: here by asking for the VPN consent.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        return onTabs && args != null && args.getBoolean("BundleKeyConnectServer")
                && consent != null && consent.requestCode == MainActivity.vpnRequestCode;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T current() {
        shadowOf(Looper.getMainLooper()).idle();
        layout();
        return (T) activity.getCurrentFragment();
    }

    /** Measures and lays out the window, so lists and chips have their row views. */
    protected void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Like idleUntil, but moves the main looper's clock on, so delayed posts run as well. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the location with this code in the server groups and returns its server list. */
    protected ServerNodesFragment openNodes(ServerGroupsFragment groups, String code) {
        row(groups.groupAdapter, categoryRow(groups, code), groups.groupsListView).performClick();
        return current();
    }

    /** The adapter position of the location row with this code. */
    protected static int categoryRow(ServerGroupsFragment groups, String code) {
        for (int i = 0; i < groups.groupAdapter.getCount(); i++) {
            GroupItem item = groups.groupAdapter.getItem(i);
            if (item.type == 1 && item.category.mCode.equals(code)) return i;
        }
        throw new AssertionError("no row for " + code);
    }

    /** A freshly bound row view of the adapter. */
    protected static View row(ListAdapter adapter, int position, ViewGroup parent) {
        return adapter.getView(position, null, parent);
    }

    /** The titles of the servers an adapter lists, in order. */
    protected static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Server) adapter.getItem(i)).title);
        }
        return titles;
    }

    protected static List<String> titles(List servers) {
        List<String> titles = new ArrayList<>();
        for (Object server : servers) {
            titles.add(((Server) server).title);
        }
        return titles;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the chip at position of a keyword chip list. */
    protected void tapChip(RecyclerView chips, int position) {
        layout();
        chips.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the message dialog shown last, or "" when the last dialog is another kind. */
    protected static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog == null ? null : (ViewGroup) dialog.findViewById(R.id.layoutContent);
        if (content == null || !(content.getChildAt(0) instanceof TextView)) return "";
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /** Adds a favorite server on the stand-in server, as another device of the account would. */
    protected static void addFavoriteOnServer(String serverId) {
        FVNetClient.ResponseInfo[] result = new FVNetClient.ResponseInfo[1];
        String params = CommonUtils.buildQueryString(CommonUtils.newParamMapFrom(AppConfig.params)
                .add("_client_login", FVNetClient.mResponseApiLoginSync.loginToken)
                .add("username", FVNetClient.mResponseApiLoginSync.userName)
                .add("cmd", "ClientApiUser/VpnServerFavorite").add("Action", "favorite").add("ServerId", serverId));
        FVNetClient.Instance().appHttpRequestParams("/client.php", params, info -> { if (info.isOver) result[0] = info; });
        idleUntil(() -> result[0] != null);
        assertTrue(result[0].isOverSucceeded());
    }
}
