package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.SettingsFragment;

import app.settings.AppSettings;

/**
 * Taps on a network lock switch. The Home page's slot turns the lock on or off while no
 * connection is up; the Settings row (kind 4) is only tapped while connected. A connection up
 * keeps the setting and says so.
 */
public final class NetworkLockClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final SwitchCompat switchView;
    public final ImageView iconView;
    public final int kind;
    public final SettingsFragment fragment;

    public NetworkLockClickListener(MainActivity activity, SwitchCompat switchView, ImageView iconView) {
        this.activity = activity;
        this.switchView = switchView;
        this.iconView = iconView;
        this.kind = 0;
        this.fragment = null;
    }

    public NetworkLockClickListener(int kind, SettingsFragment fragment) {
        this.activity = fragment.activity;
        this.switchView = null;
        this.iconView = null;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (kind == 4 || ConnectionUtil.manager.isConnected()) {
            Toast.makeText(activity, R.string.prompt_disconnect_to_modify_settings, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean on = !AppSettings.networkLock;
        AppSettings.setNetworkLock(on);
        switchView.setChecked(on);
        iconView.setImageResource(on ? R.drawable.ic_network_lock_state_on : R.drawable.ic_network_lock_state_off);
    }
}
