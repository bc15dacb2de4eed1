package unnamed;

import android.view.View;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.SettingsFragment;
import com.garralia.android.fvclient.view.ErrorEditText;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;

/**
 * OK and Cancel of the custom DNS dialog. OK stores the filled-in servers (none clears the custom
 * DNS) once both fields are valid; Cancel only closes the dialog.
 */
public final class CustomDnsDialogListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final ErrorEditText dnsInput1;
    public final ErrorEditText dnsInput2;
    public final TextView dnsError1;
    public final TextView dnsError2;
    public final MessageDialog dialog;

    public CustomDnsDialogListener(SettingsFragment fragment, ErrorEditText dnsInput1, ErrorEditText dnsInput2,
                                   TextView dnsError1, TextView dnsError2, MessageDialog dialog) {
        this.fragment = fragment;
        this.dnsInput1 = dnsInput1;
        this.dnsInput2 = dnsInput2;
        this.dnsError1 = dnsError1;
        this.dnsError2 = dnsError2;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialogCustomDnsServiceOk) {
            String dns1 = dnsInput1.getText().toString().trim();
            String dns2 = dnsInput2.getText().toString().trim();
            boolean valid1 = DnsTextWatcher.isValid(dns1);
            boolean valid2 = DnsTextWatcher.isValid(dns2);
            dnsError1.setVisibility(valid1 ? View.GONE : View.VISIBLE);
            dnsError2.setVisibility(valid2 ? View.GONE : View.VISIBLE);
            if (!valid1 || !valid2) {
                return;
            }
            List<String> servers = new ArrayList<>();
            if (!dns1.isEmpty()) {
                servers.add(dns1);
            }
            if (!dns2.isEmpty()) {
                servers.add(dns2);
            }
            AppSettings.setCustomDns(servers);
        }
        dialog.dismiss();
    }
}
