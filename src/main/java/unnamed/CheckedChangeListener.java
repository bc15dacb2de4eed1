package unnamed;

import android.widget.CompoundButton;

import com.garralia.android.fvclient.FVApp;

import app.config.AppConfig;
import app.prefs.PrefHelper;
import app.settings.AppSettings;

/**
 * Stores a switch as it is flipped, one setting per kind: 0 "do not remind" of the
 * prevent-disconnect prompt, 1 the specify-apps entry on Home, 2 network lock (also handed to the
 * VPN service at once), 3 the rating prompt, 4 the match dialog.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public CheckedChangeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                // A checked box postpones the prompt for 30 days from now; unchecked clears it.
                AppConfig.setLongPref("LastPreventDisconnectCancelTime", isChecked ? System.currentTimeMillis() : 0L);
                break;
            case 1:
                AppSettings.setShowSpecifyAppsOnHome(isChecked);
                break;
            case 2:
                AppSettings.setNetworkLock(isChecked);
                PrefHelper.putBoolean(FVApp.appContext, "PrefService", "NetworkLock", isChecked);
                break;
            case 3:
                AppSettings.setRatingDialog(isChecked);
                break;
            case 4:
                AppSettings.setAllowMatchDialog(isChecked);
                break;
            default:
                break;
        }
    }
}
