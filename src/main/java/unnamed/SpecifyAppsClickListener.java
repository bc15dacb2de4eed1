package unnamed;

import android.view.View;

import com.garralia.android.fvclient.activity.MainActivity;

/**
 * The specify-apps slot on the Home page (kind 1): opens the specify-apps settings.
 */
public final class SpecifyAppsClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public SpecifyAppsClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        activity.openSpecifyAppsSettings();
    }
}
