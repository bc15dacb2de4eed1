/*
 * A click on any view this listener is set on navigates the owning MainActivity to the global
 * prevent-disconnect action, whatever kind it was built with.
 */
package unnamed;

import android.view.View;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.activity.MainActivity;

/**
 * Opens the prevent-disconnect page. Kind 2 is the settings row.
 */
public final class PreventDisconnectClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public PreventDisconnectClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        activity.navigateToDestination(R.id.action_global_preventDisconnectFragment);
    }
}
