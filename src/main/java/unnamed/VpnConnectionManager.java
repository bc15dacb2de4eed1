/*
 * Starts, binds to and controls the VPN service for the selected server. startVpn is the entry
 * point: it pauses the service, stops it if connected, and otherwise gets VPN consent and, where
 * needed, notification permission before calling connect. connect picks the transport type from
 * the ping report, then either shows a prevent-disconnect prompt or calls startVpnWithSettings.
 * That method writes the server and settings under PrefService keys and starts FVService. The
 * status and control calls go through serviceBinder and fall back to defaults when no live binder
 * is held.
 */
package unnamed;

import app.util.StringUtils;
import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.vpn.FVConnectionState;
import com.garralia.android.fvclient.vpn.FVService;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVPingManager;

import java.util.Set;

import app.config.AppConfig;
import app.ipc.ServiceManager;
import app.items.PresetRoute;
import app.items.Server;
import app.prefs.PrefHelper;
import app.settings.AppSettings;
import app.util.Logger;

/**
 * The app's connection to the VPN service. serviceBinder holds the bound service's binder
 * (ServiceManager) and serviceConnection the VpnServiceConnection that binds it.
 */
public final class VpnConnectionManager {
    public Object serviceConnection;
    public Object serviceBinder;
    public boolean active;
    /**
     * Holds bindService's last return value; together with isServiceAlive, it keeps bindService
     * from binding a second time.
     */
    public boolean bound;
    public Object delayedRunnable;
    public Object pendingState;
    public Object animationRunnable;

    public VpnConnectionManager() {
        this.serviceConnection = new VpnServiceConnection(this);
    }

    /**
     * Writes the given server's connection parameters under PrefService keys and then starts
     * FVService with its start action; isReconnection and reconnectEndTime are stored unchanged,
     * and implType is the value chosen by connect.
     */
    public static void startVpnWithSettings(final Context context, final Server server, final int implType, final boolean isReconnection, final long reconnectEndTime) {
        FVNetClient.Instance().reportClientSettings();
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri cleanUri = Uri.parse("content://com.garralia.android.aijiasuclient.sphelper/clean/PrefService");
        // ContentResolver throws IllegalArgumentException for a URI that no provider handles; that
        // exception is ignored so the start still goes ahead.
        try {
            contentResolver.delete(cleanUri, null, null);
        }
        catch (IllegalArgumentException ignored) {}
        PrefHelper.putString(context, "PrefService", "NotificationText", server.title);
        PrefHelper.putInt(context, "PrefService", "ImplType", implType);
        PrefHelper.putString(context, "PrefService", "ServerId", server.id);
        PrefHelper.putString(context, "PrefService", "ServerAddress", server.host);
        PrefHelper.putInt(context, "PrefService", "ServerPortUdp", server.vpnPort);
        PrefHelper.putInt(context, "PrefService", "ServerPortProxy", server.proxyPort);
        PrefHelper.putInt(context, "PrefService", "AutoReconnectType", AppSettings.autoReconnectType);
        PrefHelper.putBoolean(context, "PrefService", "NetworkLock", AppSettings.networkLock);
        PrefHelper.putInt(context, "PrefService", "RouteMode", 0);
        PrefHelper.putBoolean(context, "PrefService", "SpecifiedApps", AppSettings.specifiedApps);
        PrefHelper.putString(context, "PrefService", "CustomDnsServers", TextUtils.join(",", AppSettings.customDns));
        // ClientSysEnvId is stored only when the split gives exactly two parts. "user#env1" stores
        // "env1", while "user" or "user#" each split into one part, so nothing is stored.
        if (StringUtils.isNotEmpty(FVNetClient.mAccountName)) {
            final String[] split = FVNetClient.mAccountName.split("#");
            if (split.length == 2) {
                PrefHelper.putString(context, "PrefService", "ClientSysEnvId", split[1]);
            }
        }
        // The app list is written only when the feature is on and the map has at least one key;
        // the keys are joined with commas.
        if (AppSettings.specifiedApps && AppSettings.specifiedAppsMap != null) {
            final Set keySet = AppSettings.specifiedAppsMap.keySet();
            if (!keySet.isEmpty()) {
                PrefHelper.putString(context, "PrefService", "SpecifiedAppsArray", TextUtils.join(",", keySet));
            }
        }
        if (StringUtils.isNotEmpty(null)) {
            for (final PresetRoute presetRoute : FVNetClient.mResponseApiLoginSync.presetRoutes) {
                if (presetRoute != null && StringUtils.areEqual(presetRoute.routeId, null)) {
                    PrefHelper.putString(context, "PrefService", "RouteNetworkCode", null);
                    PrefHelper.putString(context, "PrefService", "RouteNetworkCheckSum", presetRoute.checkSum);
                    break;
                }
            }
        }
        PrefHelper.putBoolean(context, "PrefService", "IsReconnection", isReconnection);
        PrefHelper.putLong(context, "PrefService", "ReconnectEndTime", reconnectEndTime);
        final Intent intent = new Intent(FVApp.appContext, FVService.class);
        intent.setAction("com.garralia.fvservice.start");
        try {
            // From Android 8.0, a service started this way must use startForegroundService and
            // must then call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                FVApp.appContext.startForegroundService(intent);
            }
            else {
                FVApp.appContext.startService(intent);
            }
        }
        catch (SecurityException ex) {
            // A SecurityException from starting the service is shown as a missing VPN module and
            // does not reach the caller.
            MessageDialog.showMessageRes(R.string.prompt_vpn_module_missing);
        }
    }

    /**
     * Binds only when no bind has succeeded and no live binder is held. BIND_AUTO_CREATE creates
     * the service if it is not running, and BIND_ABOVE_CLIENT ranks the service above this app
     * when memory is freed. A failed bind leaves bound false, so a later call tries again.
     */
    public void bindService() {
        if (!this.bound && !this.isServiceAlive()) {
            final Intent intent = new Intent(FVApp.appContext, FVService.class);
            this.bound = FVApp.appContext.bindService(intent, (VpnServiceConnection)this.serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
        }
    }

    public void start() {
        this.bindService();
    }

    public FVConnectionState getVpnInfo() {
        return this.getConnectionState();
    }

    /**
     * Returns the remote state when a live binder answers. With no binder, a dead one or a
     * RemoteException, it returns a new FVConnectionState instead, so the result is never null.
     */
    public FVConnectionState getConnectionState() {
        if (this.isServiceAlive()) {
            try {
                return ((ServiceManager)this.serviceBinder).getConnectionState();
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return new FVConnectionState();
    }

    /**
     * A binder object can outlive its service process, so a non-null field is not enough;
     * isBinderAlive turns false once the remote side has died.
     */
    public boolean isServiceAlive() {
        return this.serviceBinder != null && ((ServiceManager)this.serviceBinder).asBinder().isBinderAlive();
    }

    public boolean isConnected() {
        if (this.isServiceAlive()) {
            try {
                return ((ServiceManager)this.serviceBinder).isConnected();
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns silently when the selected server id is not in the login sync cache. trigger 3 marks
     * a reconnection and is stored as IsReconnection; startVpn passes 1 when it has an activity
     * and 2 when it does not.
     */
    public void connect(final Context context, final int trigger, final long reconnectEndTime) {
        final Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
        if (server == null) {
            return;
        }
        final FVPingManager pingManager = FVPingManager.Instance();
        pingManager.stopAsync();
        final FVPingManager.PingReport report = pingManager.getReport(server.id);
        // UDP counts as usable only with a positive vpnPort and a non-negative ping result, so a
        // server with vpnPort 0 fails the check.
        final boolean udpAvailable = server.vpnPort > 0 && report.pingResult >= 0;
        final int implType;
        // Index 0 chooses automatically: type 0 when UDP is usable, else type 1. Index 1 forces 0,
        // index 2 forces 1, and any other index falls back to 0.
        if (AppSettings.selectedImplTypeIndex == 0) {
            implType = (udpAvailable ? 0 : 1);
        }
        else if (AppSettings.selectedImplTypeIndex == 1) {
            implType = 0;
        }
        else if (AppSettings.selectedImplTypeIndex == 2) {
            implType = 1;
        }
        else {
            implType = 0;
        }
        // The prompt needs three things: the ratingDialog setting, a stored cancel time more than
        // 30 days from now in either direction, and the IsAbnormalDisconnect flag. When no time is
        // stored, the default 0 makes the gap the whole current epoch time, so that check passes.
        final long lastCancelTime = AppConfig.getLongPref("LastPreventDisconnectCancelTime", 0);
        // 2592000000 ms = 30 days since the prompt was last dismissed
        final boolean showPrompt = AppSettings.ratingDialog && Math.abs(System.currentTimeMillis() - lastCancelTime) > 2592000000L
                && PrefHelper.getBoolean(FVApp.instance, "PrefCommon", "IsAbnormalDisconnect", false);
        // A reconnection never shows the prompt. Trigger 1 shows the dialog in the caller's
        // context; any other trigger opens MainActivity with the DoConnect action and does not
        // start the VPN here.
        if (trigger != 3 && showPrompt) {
            if (trigger == 1) {
                final ConnectDialogCallback connectCallback = new ConnectDialogCallback(this, context, server, implType);
                // The flag is cleared before the dialog appears, so it is reset however the dialog
                // ends.
                AppConfig.setBoolPref("IsAbnormalDisconnect", false);
                final View dialogView = View.inflate(context, R.layout.dialog_prevent_disconnect, null);
                final TextView messageView = (TextView)dialogView.findViewById(R.id.textMessage);
                final View doNotRemindLayout = dialogView.findViewById(R.id.layoutDoNotRemind);
                final CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.checkBoxDoNotRemind);
                messageView.setText(FVApp.appContext.getString(R.string.prompt_prevent_disconnect_message, FVApp.appContext.getString(R.string.app)));
                doNotRemindLayout.setOnClickListener(new ClickListener(checkBox, 1));
                checkBox.setOnCheckedChangeListener(new CheckedChangeListener(0));
                final MessageDialog messageDialog = new MessageDialog();
                messageDialog.customView = dialogView;
                messageDialog.setTitleRes(R.string.prompt_prevent_disconnect_title);
                messageDialog.cancelable = true;
                // Cancelling the dialog runs the same callback as the continue button.
                messageDialog.cancelAction = connectCallback;
                messageDialog.setPositiveButton(R.string.action_continue_connect, connectCallback);
                messageDialog.setNegativeButton(R.string.action_go_to_settings, new GoToSettingsListener(1));
                messageDialog.show();
            }
            else {
                final Intent intent = new Intent(FVApp.appContext, MainActivity.class);
                // A new task is required when starting an activity from the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.garralia.android.fvclient.activity.MainActivity.DoConnect");
                FVApp.appContext.startActivity(intent);
            }
        }
        else {
            startVpnWithSettings(context, server, implType, trigger == 3, reconnectEndTime);
        }
    }

    /**
     * Does nothing without a live binder; a RemoteException is only printed, both here and in
     * pauseVpn.
     */
    public void stopVpn() {
        if (this.isServiceAlive()) {
            try {
                ((ServiceManager)this.serviceBinder).stop();
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void pauseVpn() {
        if (this.isServiceAlive()) {
            try {
                ((ServiceManager)this.serviceBinder).pause();
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns 4 when the VPN was connected and is now stopped, 2 when the selected server is not
     * cached, and 3 when consent is needed but there is no activity to ask for it. It returns 5
     * when consent was requested or connect was called, and 1 when an exception was caught. The
     * pause is sent on every call, before the connection check.
     */
    public int startVpn(final MainActivity mainActivity) {
        this.pauseVpn();
        final Context appContext = FVApp.appContext;
        if (this.isConnected()) {
            this.stopVpn();
            return 4;
        }
        final Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
        if (server == null) {
            return 2;
        }
        try {
            // A non-null intent means the user has not yet granted VPN consent; the connect then
            // waits for the activity result under MainActivity.vpnRequestCode.
            final Intent consentIntent = VpnService.prepare(appContext);
            if (consentIntent != null) {
                if (mainActivity == null) {
                    return 3;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    WindowUtils.prepareWindow(mainActivity.getWindow());
                }
                mainActivity.startActivityForResult(consentIntent, MainActivity.vpnRequestCode);
            }
            else {
                if (mainActivity != null) {
                    final NotificationManager notificationManager = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                    try {
                        // From Android 13, posting notifications is a runtime permission. It is
                        // requested with code 2 only while notifications are disabled, and a
                        // failure is logged without stopping the connect.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationManager.areNotificationsEnabled()) {
                            ActivityCompat.requestPermissions(mainActivity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 2);
                        }
                    }
                    catch (Exception ex) {
                        Logger.error("FVConnectionManager", "failed to request post notifications permission " + ex.getMessage(), ex);
                    }
                }
                // Passes trigger 1 so connect can show its dialog with a context, or trigger 2
                // when no activity exists; reconnectEndTime is 0 for a connect the user starts.
                this.connect(appContext, (mainActivity != null) ? 1 : 2, 0L);
            }
            return 5;
        }
        catch (Exception ex2) {
            // Any exception in the consent and connect steps, including from VpnService.prepare or
            // connect, is reported as a missing VPN module.
            MessageDialog.showMessageRes(R.string.prompt_vpn_module_missing);
            return 1;
        }
    }
}
