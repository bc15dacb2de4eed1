package unnamed;

import android.view.View;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.SettingsFragment;

import app.settings.AppSettings;

/**
 * Click handler of several dialogs and rows, by kind: 1 closes the dialog given first and runs
 * the Runnable given second; 2 (the two-argument form) stores the VPN protocol of the clicked row
 * under the given modify type and closes the dialog; 6 switches between the new and the legacy
 * server pages and relabels the button; 7 stores the auto-reconnect mode of the clicked row,
 * shows it on the settings row and closes the dialog.
 */
public final class ClickAction implements View.OnClickListener {
    private static final int[] RECONNECT_HINTS = {R.string.prompt_auto_reconnect_once,
            R.string.prompt_auto_reconnect_continuously, R.string.prompt_auto_reconnect_same_city,
            R.string.prompt_auto_reconnect_off};

    public final Object owner;
    public final Object argument;
    public final int kind;

    public ClickAction(Object owner, Object argument, int kind) {
        this.owner = owner;
        this.argument = argument;
        this.kind = kind;
    }

    public ClickAction(String modifiedType, MessageDialog dialog) {
        this(modifiedType, dialog, 2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (kind) {
            case 1:
                ((MessageDialog) owner).dismiss();
                ((Runnable) argument).run();
                break;
            case 2: {
                // Row order: automatic, UDP, TCP.
                int index = id == R.id.layoutImplUDP ? 1 : id == R.id.layoutImplTCP ? 2 : 0;
                AppSettings.setSelectedImplTypeIndex(index, (String) owner);
                ((MessageDialog) argument).dismiss();
                break;
            }
            case 6: {
                boolean legacy = !AppSettings.getBoolean("UseLegacyServerPages", false);
                AppSettings.saveBoolean("UseLegacyServerPages", legacy);
                ((TextView) argument).setText(legacy ? R.string.action_switch_to_new_server_ui
                        : R.string.action_switch_to_legacy_server_ui);
                break;
            }
            case 7: {
                // Modes: 0 once, 1 continuously, 2 same city, 3 off.
                int mode = id == R.id.layoutReconnectContinuously ? 1 : id == R.id.layoutReconnectSameCity ? 2
                        : id == R.id.layoutReconnectOff ? 3 : 0;
                AppSettings.saveAutoReconnectType(mode, "setting");
                ((SettingsFragment) owner).automaticReconnectItem.setHint(RECONNECT_HINTS[mode]);
                ((MessageDialog) argument).dismiss();
                break;
            }
            default:
                break;
        }
    }
}
