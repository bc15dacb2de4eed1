/*
 * Shows the invitation web page in the shared web fragment base and lets the user share it. Two
 * routes lead to the same share step: the toolbar share item, and a "cmd" command with type
 * "/shareInvitationPage" sent by the page. Both log a "Click_Share" event and then call
 * ShareHelper.share with the main activity.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvcore.FVNetClient;

import java.util.LinkedHashMap;

import unnamed.Analytics;
import unnamed.ShareHelper;

public class InvitationFragment extends BaseMainWebFragment {
    // region fragment lifecycles
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageUrl here is the invitation URL from the last login sync, with the
        // app's common URL parameters added.
        pageUrl = FVApp.instance.addUrlParams(FVNetClient.mResponseApiLoginSync.inviterShareUrl);
        title = getString(R.string.title_invitation);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // endregion

    // region fragment options menu

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share menu is inflated for this page only, and its item is handled in
        // onOptionsItemSelected below.
        inflater.inflate(R.menu.menu_share_black, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            Analytics.instance.logEvent("Click_Share", null);
            ShareHelper.share(mainActivity);
            return true;
        }
        // Returning false leaves any other menu item unconsumed, so Android can pass it to other
        // handlers.
        return false;
    }

    // endregion

    // region web custom-scheme commands

    @Override
    public final boolean handleCommand(String command, String commandType, LinkedHashMap<String, String> extraData) {
        if ("cmd".equals(command)) {
            if ("/shareInvitationPage".equals(commandType)) {
                Analytics.instance.logEvent("Click_Share", null);
                ShareHelper.share(mainActivity);
                return true;
            }
        }
        // Any other command returns false here and is not passed to the base class.
        return false;
    }

    // endregion
}
