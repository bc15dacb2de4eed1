/*
 * Clears the four drawer fields of a ServerGroupsFragment once the dismissed drawer is the one
 * this listener was built for, so the next open starts from empty fields.
 */
package unnamed;

import android.content.DialogInterface;

import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;

/**
 * Forgets the server drawer when it closes, unless another drawer has replaced it.
 */
public class DismissListener implements DialogInterface.OnDismissListener {
    private final ServerGroupsFragment fragment;
    private final DialogInterface drawer;

    public DismissListener(ServerGroupsFragment fragment, DialogInterface drawer) {
        this.fragment = fragment;
        this.drawer = drawer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reference comparison: a drawer opened later has replaced these fields, and its own
        // listener will clear them.
        if (fragment.drawerDialog == drawer) {
            fragment.drawerDialog = null;
            fragment.drawerListView = null;
            fragment.drawerAdapter = null;
            fragment.drawerCountView = null;
        }
    }
}
