/*
 * Builds the settings screen from AppSettings and guards the rows that must not change while
 * connected. onCreateView only binds the row views; onStart registers the fragment with
 * AppSettings, fills each row's hint or switch from AppSettings fields and attaches listeners, and
 * onStop unregisters it. onClick dispatches on the clicked view id. The reconnect, VPN mode and
 * custom DNS branches first check ConnectionUtil.instance.isConnected() and show a toast instead
 * of a dialog while connected. Dialogs are MessageDialogs whose option and button handlers are
 * separate listener objects given this fragment. refreshNetworkLockState ties the network-lock
 * switch to the current VPN state and runs at start and whenever the page becomes visible.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.view.ConfigItemView;
import com.garralia.android.fvclient.view.ErrorEditText;
import com.garralia.android.fvclient.view.FVRadioGroup;

import java.util.Collections;
import java.util.List;

import app.settings.AppSettings;
import unnamed.BaseFragment;
import unnamed.CheckedChangeListener;
import unnamed.ClickAction;
import unnamed.ConnectionUtil;
import unnamed.CustomDnsDialogListener;
import unnamed.DialogAction;
import unnamed.DnsTextWatcher;
import unnamed.MessageDialog;
import unnamed.NetworkLockClickListener;
import unnamed.PreventDisconnectClickListener;
import app.util.StringUtils;

/**
 * Settings screen. Each row shows a value from AppSettings, and reconnect mode, VPN mode and custom
 * DNS cannot be changed while a connection is up.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept as a field because onStart looks up the routing row through it after onCreateView has
     * returned.
     */
    public View rootView;
    public Toolbar toolbar;
    public ConfigItemView automaticReconnectItem;
    public ConfigItemView networkLockItem;
    public ConfigItemView vpnModeItem;
    public ConfigItemView customDnsItem;
    public ConfigItemView specifyAppsItem;
    public ConfigItemView preventDisconnectItem;
    public ConfigItemView allowRatingItem;
    public ConfigItemView allowMatchDialogItem;
    public Button logoutButton;


    /**
     * Only binds views here; all values are read in onStart, so each time the fragment starts the
     * rows show the current AppSettings.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        automaticReconnectItem = rootView.findViewById(R.id.menuAutomaticReconnection);
        networkLockItem = rootView.findViewById(R.id.menuNetworkLock);
        vpnModeItem = rootView.findViewById(R.id.menuVpnMode);
        customDnsItem = rootView.findViewById(R.id.menuCustomDns);
        specifyAppsItem = rootView.findViewById(R.id.menuSpecifyApps);
        preventDisconnectItem = rootView.findViewById(R.id.menuPreventDisconnect);
        allowRatingItem = rootView.findViewById(R.id.menuAllowRating);
        allowMatchDialogItem = rootView.findViewById(R.id.menuAllowMatchDialog);
        logoutButton = rootView.findViewById(R.id.buttonLogout);
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Register for settings change callbacks
        AppSettings.registerFragment(this);
        setupToolbar(toolbar);
        refreshMenu();

        int autoReconnectDescResId;
        // 0 shows once, 1 continuously and 2 same city; any other value, for example 3 or -1,
        // falls to the default and shows off.
        switch (AppSettings.autoReconnectType) {
            case 0:
                autoReconnectDescResId = R.string.prompt_auto_reconnect_once;
                break;
            case 1:
                autoReconnectDescResId = R.string.prompt_auto_reconnect_continuously;
                break;
            case 2:
                autoReconnectDescResId = R.string.prompt_auto_reconnect_same_city;
                break;
            default:
                autoReconnectDescResId = R.string.prompt_auto_reconnect_off;
                break;
        }
        automaticReconnectItem.setHint(autoReconnectDescResId);
        automaticReconnectItem.setOnClickListener(this);

        networkLockItem.setSwitchOpen(AppSettings.networkLock);
        // Each switch gets its own CheckedChangeListener instance, told apart only by the integer
        // passed in (2 here, 3 and 4 below).
        networkLockItem.setOnSwitchChangeListener(new CheckedChangeListener(2));

        // Reuses the page-reset logic so the VPN mode hint reads the same whether the fragment
        // starts or the page is reset.
        onPageReset();
        vpnModeItem.setOnClickListener(this);

        ((View) rootView.findViewById(R.id.menuRouting).getParent()).setVisibility(View.GONE);
        customDnsItem.setVisibility(View.GONE);
        specifyAppsItem.setOnClickListener(this);
        // The hint and its color both follow specifiedApps: open in blue when true, close in dark
        // gray when false.
        if (AppSettings.specifiedApps) {
            specifyAppsItem.setHint(R.string.action_open);
            specifyAppsItem.setHintColor(activity.getColor(R.color.colorBlue));
        } else {
            specifyAppsItem.setHint(R.string.action_close);
            specifyAppsItem.setHintColor(activity.getColor(R.color.colorDarkGray));
        }

        // This row opens its own handler on tap instead of showing a switch, so it does not go
        // through onClick below.
        preventDisconnectItem.setOnClickListener(new PreventDisconnectClickListener(activity, 2));
        allowRatingItem.setSwitchOpen(AppSettings.ratingDialog);
        allowRatingItem.setOnSwitchChangeListener(new CheckedChangeListener(3));
        allowMatchDialogItem.setSwitchOpen(AppSettings.allowMatchDialog);
        allowMatchDialogItem.setOnSwitchChangeListener(new CheckedChangeListener(4));
        logoutButton.setOnClickListener(this);

        // Runs last so the network-lock switch's enabled and clickable state reflects the VPN
        // state after all rows are set up.
        refreshNetworkLockState();
    }

    @Override
    public final void onStop() {
        // Pairs with registerFragment in onStart; unregistering before super.onStop keeps
        // AppSettings from holding a stopped fragment.
        AppSettings.unregisterFragment(this);
        super.onStop();
    }

    @Override
    public final void onPageVisible() {
        // Connection state can change while this page is hidden, so the network-lock row is
        // re-evaluated each time it becomes visible.
        refreshNetworkLockState();
    }

    @Override
    public final void onPageReset() {
        int vpnModeResId;
        // 2 shows TCP and 1 UDP; 0 and any other value show auto.
        switch (AppSettings.selectedImplTypeIndex) {
            case 2:
                vpnModeResId = R.string.prompt_impl_tcp;
                break;
            case 1:
                vpnModeResId = R.string.prompt_impl_udp;
                break;
            default:
                vpnModeResId = R.string.prompt_impl_auto;
                break;
        }
        vpnModeItem.setHint(vpnModeResId);
    }

    public final void refreshNetworkLockState() {
        // State 0 makes the switch usable and removes the row's click handler; state 200 disables
        // the switch and routes taps on the row to NetworkLockClickListener instead. Any other
        // state leaves the row exactly as the last handled state set it.
        switch (ConnectionUtil.instance.getVpnInfo().mState) {
            case 0:
                networkLockItem.setSwitchEnabled(true);
                networkLockItem.setSwitchClickable(true);
                networkLockItem.setOnClickListener(null);
                break;
            case 200:
                networkLockItem.setSwitchEnabled(false);
                networkLockItem.setSwitchClickable(false);
                networkLockItem.setOnClickListener(new NetworkLockClickListener(4, this));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onClick(View v) {
        // Only rows given this fragment as listener arrive here: auto-reconnect, VPN mode, specify
        // apps and logout in onStart.
        int id = v.getId();
        if (id == R.id.menuAutomaticReconnection) {
            if (ConnectionUtil.instance.isConnected()) {
                Toast.makeText(activity, R.string.prompt_disconnect_to_modify_settings, Toast.LENGTH_SHORT).show();
                return;
            }
            LayoutInflater layoutInflater = getLayoutInflater();
            final LinearLayout dialogView = (LinearLayout) layoutInflater.inflate(R.layout.view_auto_reconnect, null);
            FVRadioGroup fvRadioGroup = dialogView.findViewById(R.id.fvRadioGroup);
            // Preselects the stored type by index without firing the group's change notification,
            // so opening the dialog does not count as a change.
            fvRadioGroup.setCheckWithoutNotifByIndex(AppSettings.autoReconnectType);
            final MessageDialog dialog = new MessageDialog();
            dialog.setTitleRes(R.string.action_auto_reconnect);
            dialog.customView = dialogView;
            // One ClickAction, built with this fragment and the dialog, is shared by all four
            // option rows below.
            final ClickAction actionClickCallback = new ClickAction(this, dialog, 7);

            dialogView.findViewById(R.id.layoutReconnectOnce).setOnClickListener(actionClickCallback);
            dialogView.findViewById(R.id.layoutReconnectContinuously).setOnClickListener(actionClickCallback);
            dialogView.findViewById(R.id.layoutReconnectSameCity).setOnClickListener(actionClickCallback);
            dialogView.findViewById(R.id.layoutReconnectOff).setOnClickListener(actionClickCallback);
            dialog.show();
        } else if (v.getId() == R.id.menuVpnMode) {
            if (ConnectionUtil.instance.isConnected()) {
                Toast.makeText(activity, R.string.prompt_disconnect_to_modify_settings, Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes "setting" as the caller tag for the shared protocol dialog.
            activity.showVpnProtocolDialog("setting");
        } else if (v.getId() == R.id.menuCustomDns) {
            if (ConnectionUtil.instance.isConnected()) {
                Toast.makeText(activity, R.string.prompt_disconnect_to_modify_settings, Toast.LENGTH_SHORT).show();
                return;
            }
            final View dialogView = View.inflate(activity, R.layout.dialog_custom_dns_servers, null);
            final ErrorEditText dnsInput1 = dialogView.findViewById(R.id.dialogCustomDnsServiceDns1);
            final ErrorEditText dnsInput2 = dialogView.findViewById(R.id.dialogCustomDnsServiceDns2);
            final TextView dnsError1 = dialogView.findViewById(R.id.textFormatErrorDns1);
            final TextView dnsError2 = dialogView.findViewById(R.id.textFormatErrorDns2);
            final TextView btnOk = dialogView.findViewById(R.id.dialogCustomDnsServiceOk);
            final TextView btnCancel = dialogView.findViewById(R.id.dialogCustomDnsServiceCancel);

            // A null list is treated as empty, so the loop below runs zero times and both inputs
            // start blank.
            List<String> customDns = AppSettings.customDns;
            if (customDns == null) {
                customDns = Collections.emptyList();
            }
            EditText[] dnsEdits = new EditText[]{dnsInput1, dnsInput2};
            for (int i = 0; i < customDns.size() && i < 2; ++i) {
                String dns = customDns.get(i);
                if (StringUtils.isNotEmpty(dns)) {
                    dnsEdits[i].setText(dns);
                    dnsEdits[i].setSelection(dns.length());
                }
            }

            // Each input gets its own watcher paired with its own error label, so the two fields
            // are validated independently.
            dnsInput1.addTextChangedListener(new DnsTextWatcher(dnsInput1, dnsError1));
            dnsInput2.addTextChangedListener(new DnsTextWatcher(dnsInput2, dnsError2));

            final MessageDialog dialog = new MessageDialog();
            // A single listener serves both OK and cancel; it receives both inputs, both error
            // labels and the dialog it belongs to.
            View.OnClickListener dialogOpListener = new CustomDnsDialogListener(this, dnsInput1, dnsInput2,
                    dnsError1, dnsError2, dialog);
            btnOk.setOnClickListener(dialogOpListener);
            btnCancel.setOnClickListener(dialogOpListener);

            dialog.customView = dialogView;
            dialog.setTitleRes(R.string.action_customized_dns_servers);
            dialog.show();
        } else if (v.getId() == R.id.menuSpecifyApps) {
            activity.openSpecifyAppsSettings();
        } else if (v.getId() == R.id.buttonLogout) {
            MessageDialog dialog = new MessageDialog();
            // The confirmation text is picked at tap time, with a different message when a
            // connection is up.
            dialog.setMessageRes(ConnectionUtil.instance.isConnected() ?
                    R.string.prompt_sure_sign_out_connected :
                    R.string.prompt_sure_sign_out);
            dialog.setNegativeButton(R.string.action_cancel, null);
            // Cancel passes a null listener; only the sign-out button triggers a DialogAction,
            // with code 0x1a, on this fragment.
            dialog.setPositiveButton(R.string.action_sign_out, new DialogAction(0x1a, this));
            dialog.show();
        }
    }

}
