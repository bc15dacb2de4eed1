package unnamed;

import android.view.View;

import com.garralia.android.fvclient.fragment.main.BaseServersFragment;

/**
 * The action of a server list's floating status bar: back to Home, where the connection is shown
 * and controlled.
 */
public class ActionClickListener implements View.OnClickListener {
    private final BaseServersFragment fragment;

    public ActionClickListener(BaseServersFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.activity != null) {
            fragment.activity.goHome();
        }
    }
}
