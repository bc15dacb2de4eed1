/*
 * Runs when the server drawer dialog appears. It forces the bottom sheet fully expanded, then
 * scrolls the list to the saved selected server, but only while this dialog is still the
 * fragment's current drawer.
 */
package unnamed;

import android.content.DialogInterface;

import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.settings.AppSettings;

/**
 * Opens the server drawer fully once shown and scrolls it to the selected server.
 */
public class ShowListener implements DialogInterface.OnShowListener {
    private final ServerGroupsFragment fragment;
    private final BottomSheetDialog drawer;

    public ShowListener(ServerGroupsFragment fragment, BottomSheetDialog drawer) {
        this.fragment = fragment;
        this.drawer = drawer;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        drawer.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        // A stale dialog or a missing adapter skips the scroll, but the expansion above happens
        // regardless.
        if (fragment.drawerDialog == drawer && fragment.drawerAdapter != null) {
            fragment.selectPosition(fragment.drawerListView, fragment.drawerAdapter.findPosition(AppSettings.selectedServerId));
        }
    }
}
