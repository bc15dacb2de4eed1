package unnamed;

import android.view.View;

import com.garralia.android.fvclient.activity.MainActivity;

import app.settings.AppSettings;

/**
 * Kind 0, the anti-fraud notice's accept button: records "Main" as accepted and recreates the
 * activity. Destroying it closes the notice, and the new instance handles the launch intent.
 */
public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        AppSettings.addClosedAntiFraud("Main");
        activity.recreate();
    }
}
