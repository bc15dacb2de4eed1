/*
 * Drives the VPN connection from the UI side: it binds to FVService, calls it through the
 * ServiceManager binder interface, and receives state changes through a ServiceTypeChangeListener
 * callback. A connect request flows from prepareAndConnect to connect to launchService. Along the
 * way it checks VPN consent, picks an implementation type and may first show a reminder dialog. It
 * then writes the connection settings into the "PrefService" preference store and starts
 * FVService. The single shared instance holds the bound service handle and two optional UI
 * listeners; each public method that calls the service first checks that the handle exists and its
 * binder is alive, so it does nothing or returns a default until bindService has completed.
 */
package app.vpn;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.vpn.FVConnectionState;
import com.garralia.android.fvclient.vpn.FVService;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVPingManager;

import app.ipc.ServiceManager;
import app.ipc.ServiceTypeChangeListener;
import app.config.AppConfig;
import app.items.PresetRoute;
import app.items.Server;
import app.prefs.PrefHelper;
import app.settings.AppSettings;
import app.ui.UiBinder;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.StringUtils;

import java.util.Iterator;
import java.util.Set;

public class VpnConnectionManager {
    /**
     * Created eagerly at class load, so getInstance never returns null and all callers share the
     * same binding and listeners.
     */
    private static VpnConnectionManager instance = new VpnConnectionManager();
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; a non-null handle
     * can still have a dead binder, which is why callers also test isBinderAlive.
     */
    private ServiceManager vpnService;
    private VpnConnectionManager.RouteLagListener routeLagListener;
    private VpnConnectionManager.ConnectedListener connectedListener;
    /**
     * Limits the connected-listener notification in onServiceConnected to the first successful
     * bind; later rebinds after a service crash do not fire it again.
     */
    private boolean firstConnect = true;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The callback must be registered before start so that state changes raised by start
            // reach vpnCallback.
            VpnConnectionManager.this.vpnService = ServiceManager.ServiceManagerStub.asInterface(service);

            try {
                VpnConnectionManager.this.vpnService.addListener(VpnConnectionManager.this.vpnCallback);
                VpnConnectionManager.this.vpnService.start();
                if (VpnConnectionManager.this.firstConnect) {
                    if (VpnConnectionManager.this.connectedListener != null) {
                        VpnConnectionManager.this.connectedListener.onConnected();
                    }

                    VpnConnectionManager.this.firstConnect = false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            VpnConnectionManager.this.vpnService = null;
            // Rebinding right away keeps the manager attached; because bindService uses
            // BIND_AUTO_CREATE, this also asks the system to recreate the service.
            VpnConnectionManager.this.bindService();
        }
    };
    /**
     * Receives service events on a binder thread; the handlers that touch listeners or dialogs
     * post to the main thread through FVApp.runOnMainThread.
     */
    private ServiceTypeChangeListener vpnCallback = new ServiceTypeChangeListener.ServiceTypeChangeListenerStub() {
        private void checkRouteLag() {
            VpnConnectionManager.this.checkRouteLag();
        }

        private void notifyRouteLag() {
            if (VpnConnectionManager.this.routeLagListener != null) {
                VpnConnectionManager.this.routeLagListener.onRouteLag();
            }

        }

        private void notifyConnected() {
            if (VpnConnectionManager.this.connectedListener != null) {
                VpnConnectionManager.this.connectedListener.onConnected();
            }

        }

        @Override
        public void onVpnConnecting() {
            // The service reports the connecting state through the same connectedListener used on
            // first bind, so the UI gets onConnected here as well.
            FVApp.runOnMainThread(() -> {
                this.notifyConnected();
            });
        }

        @Override
        public void onVpnConnected() {
            // Records the selected server in the recent list, keeping at most 10 entries according
            // to the limit passed.
            AppSettings.recentServerIds.addLimited(AppSettings.selectedServerId, 10);
            AppConfig.setStringPref("LastConnectionTime", "" + System.currentTimeMillis());
            // FirstConnectionTime is written only while the stored value reads as 0, which covers
            // the default "0", so it keeps the time of the first connection ever.
            long firstTime = StringUtils.parseLongOrZero(AppConfig.getStringPref("FirstConnectionTime", "0"));
            if (firstTime == 0L) {
                AppConfig.setStringPref("FirstConnectionTime", "" + System.currentTimeMillis());
            }

        }

        @Override
        public void onVpnDisconnected() {
            // On disconnect the route-lag check asks the service whether it is still connected and
            // shows the lag prompt only if it is.
            FVApp.runOnMainThread(() -> {
                this.checkRouteLag();
            });
        }

        @Override
        public void onVpnError() {
            FVApp.runOnMainThread(() -> {
                this.notifyRouteLag();
            });
        }

        @Override
        public void onEstablishSlow() {
        }

        @Override
        public void onServerSelected() {
        }
    };

    public static VpnConnectionManager getInstance() {
        return instance;
    }

    private void startVpn(Context ctx, Server server, int implType) {
        this.launchService(ctx, server, implType, false, 0L);
    }

    /**
     * Acts as a toggle: if the VPN is running it stops it and returns Stop; otherwise it tries to
     * start a connection and returns why it could not, or OK.
     */
    public VpnConnectionManager.ConnectResult prepareAndConnect(MainActivity activity) {
        // Pauses any connection attempt still in progress before deciding whether to stop or
        // start.
        this.abortConnect();

        Context ctx = FVApp.appContext;
        if (this.isVpnRunning()) {
            this.disconnect();
            return VpnConnectionManager.ConnectResult.Stop;
        } else {
            Server selected = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
            if (selected == null) {
                return VpnConnectionManager.ConnectResult.NoServer;
            } else {
                try {
                    // VpnService.prepare returns an Intent only when the user has not yet granted
                    // VPN consent; null means the app may establish the VPN directly.
                    Intent intent = VpnService.prepare(ctx);
                    if (intent != null) {
                        if (activity != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                activity.getWindow().setHideOverlayWindows(true);
                            }

                            // Only the consent screen is launched on this path, with request code
                            // 0; no connect call is made here, yet the method still returns OK.
                            activity.startActivityForResult(intent, 0);
                        } else {
                            // Without an activity the consent screen cannot be shown, so a
                            // widget-triggered start that lacks consent ends here.
                            return VpnConnectionManager.ConnectResult.NoActivity;
                        }
                    } else {
                        if (activity != null) {
                            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);

                            try {
                                // POST_NOTIFICATIONS is a runtime permission only on Android 13
                                // and later; request code 2 is used and failures are only logged,
                                // so connecting continues either way.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationManager.areNotificationsEnabled()) {
                                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
                                }
                            } catch (Exception e) {
                                Logger.error("FVConnectionManager", "failed to request post notifications permission " + e.getMessage(), e);
                            }
                        }

                        // A null activity means the request came from outside the main screen,
                        // which connect later uses to avoid showing the dialog itself.
                        ConnectSource connectSource = activity == null ? ConnectSource.Widget : ConnectSource.Activity;
                        this.connect(ctx, connectSource);
                    }

                    return VpnConnectionManager.ConnectResult.OK;
                } catch (Exception e) {
                    // Any exception from prepare or the connect path is reported as a missing VPN
                    // module.
                    MessageDialog.createWithOkRes(AppResources.string.prompt_vpn_module_missing);
                    return VpnConnectionManager.ConnectResult.NoVPNModule;
                }
            }
        }
    }

    public void reconnect(Context ctx, long reconnectEndTime) {
        this.connect(ctx, ConnectSource.Reconnection, reconnectEndTime);
    }

    public void connect(Context ctx, VpnConnectionManager.ConnectSource source) {
        this.connect(ctx, source, 0L);
    }

    /**
     * reconnectEndTime is 0 for user-started connects and is passed through to the service
     * preferences unchanged.
     */
    public void connect(Context ctx, VpnConnectionManager.ConnectSource source, long reconnectEndTime) {
        Server selected = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
        if (selected != null) {
            FVPingManager pingManager = FVPingManager.Instance();
            // Stops background pinging before connecting; the last ping report is still read for
            // the selected server.
            pingManager.stopAsync();
            FVPingManager.PingReport report = pingManager.getReport(selected.id);
            // dnsCheck needs both a positive VPN port and a non-negative DNS result; for example,
            // port 500 with dnsResult 20 gives true, while port 0 gives false.
            boolean dnsCheck = selected.vpnPort > 0 && report.dnsResult >= 0;
            // implementation type handed to the service: 0 or 1
            int implType = 0;
            // Index 0 picks automatically (0 when dnsCheck passes, else 1), index 2 forces 1, and
            // any other index, such as 1, keeps the default 0.
            switch (AppSettings.selectedImplTypeIndex) {
                case 0:
                    implType = dnsCheck ? 0 : 1;
                    break;
                case 2:
                    implType = 1;
            }

            // This value is 0 when never set or after the do-not-remind box was unchecked, which
            // makes the 30-day test pass.
            long lastPreventDisconnectDialogTime = AppConfig.getLongPref("LastPreventDisconnectCancelTime", 0L);
            // 2592000000 ms = 30 days
            boolean canPrompt = !FVApp.isFlyChannel()
                    && AppSettings.ratingDialog
                    && Math.abs(System.currentTimeMillis() - lastPreventDisconnectDialogTime) > 2592000000L
                    && AppConfig.getBoolPref("IsAbnormalDisconnect", false);

            // Reconnections never show the reminder, so automatic reconnects launch the service
            // directly.
            boolean isReconnection = source == ConnectSource.Reconnection;
            boolean showPreventDisconnectDialog = !isReconnection && canPrompt;
            if (showPreventDisconnectDialog) {
                // Outside the activity the dialog cannot be shown here, so
                // MainActivity.startDoConnect is called instead of launching the service.
                if (source != ConnectSource.Activity) {
                    MainActivity.startDoConnect();
                } else {
                    this.showPreventDisconnectDialog(ctx, selected, implType);
                }
            } else {
                this.launchService(ctx, selected, implType, isReconnection, reconnectEndTime);
            }

        }
    }

    /**
     * Both the continue button and cancelling the dialog start the VPN through the same callback;
     * the go-to-settings button navigates away without connecting.
     */
    private void showPreventDisconnectDialog(Context context, Server server, int implType) {
        Runnable callback = () -> {
            this.startVpn(context, server, implType);
        };
        // Clears the abnormal-disconnect flag before showing, so the dialog appears at most once
        // per flagged disconnect.
        AppConfig.setBoolPref("IsAbnormalDisconnect", false);
        View dialogView = View.inflate(context, AppResources.layout.dialog_prevent_disconnect, null);
        TextView textMessage = (TextView)dialogView.findViewById(AppResources.id.textMessage);
        View layoutDoNotRemind = dialogView.findViewById(AppResources.id.layoutDoNotRemind);
        CheckBox checkBoxDoNotRemind = (CheckBox)dialogView.findViewById(AppResources.id.checkBoxDoNotRemind);
        Context appContext = FVApp.appContext;
        textMessage.setText(appContext.getString(AppResources.string.prompt_prevent_disconnect_message, appContext.getString(AppResources.string.app)));
        // Tapping the whole row toggles the box, which in turn fires the checked-change listener
        // below.
        layoutDoNotRemind.setOnClickListener((v) -> {
            checkBoxDoNotRemind.toggle();
        });
        // Checking stores the current time, which suppresses the prompt for 30 days; unchecking
        // stores 0, so the next flagged disconnect prompts again.
        checkBoxDoNotRemind.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppConfig.setLongPref("LastPreventDisconnectCancelTime", isChecked ? System.currentTimeMillis() : 0L);
        });
        MessageDialog.create().setCustomView(dialogView).setTitleRes(AppResources.string.prompt_prevent_disconnect_title).setCancelable(true, callback).setNegativeRes(AppResources.string.action_continue_connect, callback).setPositiveRes(AppResources.string.action_go_to_settings, () -> {
            UiBinder.navigateToPreventDisconnect((MainActivity)MessageDialog.currentActivity);
        }).show();
    }

    /**
     * The service gets its configuration from the "PrefService" store, so every value must be
     * written before the start intent is sent.
     */
    private void launchService(Context ctx, Server server, int implType, boolean reconnection, long reconnectEndTime) {
        FVNetClient.Instance().reportClientSettings();
        String serviceKey = "PrefService";
        PrefHelper.init(ctx, serviceKey);
        PrefHelper.setString(ctx, serviceKey, "NotificationText", server.title);
        PrefHelper.setInt(ctx, serviceKey, "ImplType", implType);
        PrefHelper.setString(ctx, serviceKey, "ServerId", server.id);
        PrefHelper.setString(ctx, serviceKey, "ServerAddress", server.host);
        PrefHelper.setInt(ctx, serviceKey, "ServerPortUdp", server.vpnPort);
        PrefHelper.setInt(ctx, serviceKey, "ServerPortProxy", server.proxyPort);
        PrefHelper.setInt(ctx, serviceKey, "AutoReconnectType", AppSettings.autoReconnectType);
        PrefHelper.setBoolean(ctx, serviceKey, "NetworkLock", AppSettings.networkLock);
        PrefHelper.setInt(ctx, serviceKey, "RouteMode", AppSettings.selectedRouteMode);
        PrefHelper.setBoolean(ctx, serviceKey, "SpecifiedApps", AppSettings.specifiedApps);
        String customDns = TextUtils.join(",", AppSettings.customDns);
        PrefHelper.setString(ctx, serviceKey, "CustomDnsServers", customDns);
        // ClientSysEnvId is written only when the account name splits into exactly two parts:
        // "user#abc" stores "abc", while "user" or "a#b#c" writes nothing.
        String[] toks = FVNetClient.mAccountName.split("#");
        if (toks.length == 2) {
            PrefHelper.setString(ctx, serviceKey, "ClientSysEnvId", toks[1]);
        }

        // SpecifiedAppsArray is written only when per-app mode is on and at least one app id is
        // selected; the ids are joined with commas.
        if (AppSettings.specifiedApps) {
            Set appIdSet = AppSettings.specifiedAppsMap.keySet();
            if (!appIdSet.isEmpty()) {
                String appIdJoin = TextUtils.join(",", appIdSet);
                PrefHelper.setString(ctx, serviceKey, "SpecifiedAppsArray", appIdJoin);
            }
        }

        String customRouteId = null;
        // Route mode 1 uses the exclude route id and mode 2 the include id; any other mode leaves
        // it null and skips the lookup below.
        if (AppSettings.selectedRouteMode == 1) {
            customRouteId = AppSettings.routeIdExclude;
        } else if (AppSettings.selectedRouteMode == 2) {
            customRouteId = AppSettings.routeIdInclude;
        }

        if (StringUtils.isNotEmpty(customRouteId)) {
            Iterator iterator = FVNetClient.mResponseApiLoginSync.presetRoutes.iterator();

            while(iterator.hasNext()) {
                PresetRoute route = (PresetRoute)iterator.next();
                // The route code and its checksum are stored only if a preset route with that id
                // exists; the first match wins.
                if (StringUtils.equals2(route.routeId, customRouteId)) {
                    PrefHelper.setString(ctx, serviceKey, "RouteNetworkCode", customRouteId);
                    PrefHelper.setString(ctx, serviceKey, "RouteNetworkCheckSum", route.checkSum);
                    break;
                }
            }
        }

        PrefHelper.setBoolean(ctx, serviceKey, "IsReconnection", reconnection);
        PrefHelper.setLong(ctx, serviceKey, "ReconnectEndTime", reconnectEndTime);
        Intent intent = new Intent(FVApp.appContext, FVService.class);
        intent.setAction("com.garralia.fvservice.start");

        try {
            // From Android 8 on, a service started from the background must be started as a
            // foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                FVApp.appContext.startForegroundService(intent);
            } else {
                FVApp.appContext.startService(intent);
            }
        } catch (SecurityException e) {
            // A SecurityException when starting the service is shown with the same missing-module
            // prompt as prepareAndConnect.
            MessageDialog.createWithOkRes(AppResources.string.prompt_vpn_module_missing);
        }

    }

    /**
     * Asks the service to stop; does nothing if the service is not bound or its binder has died.
     */
    public void disconnect() {
        if (this.vpnService != null && this.vpnService.asBinder().isBinderAlive()) {
            try {
                this.vpnService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Pauses rather than stops the service, which prepareAndConnect relies on to cancel a pending
     * attempt before deciding what to do.
     */
    public void abortConnect() {
        if (this.vpnService != null && this.vpnService.asBinder().isBinderAlive()) {
            try {
                this.vpnService.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the route-lag prompt only when the service reports it is still connected.
     */
    public void checkRouteLag() {
        if (this.vpnService != null && this.vpnService.asBinder().isBinderAlive()) {
            try {
                boolean isConnected = this.vpnService.isConnected();
                if (isConnected) {
                    MessageDialog.createWithOkRes(AppResources.string.prompt_vpn_route_lag);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    public void bindService() {
        // Skips binding when a live handle already exists, so repeated calls do not stack
        // bindings.
        if (this.vpnService == null || !this.vpnService.asBinder().isBinderAlive()) {
            Intent intent = new Intent(FVApp.appContext, FVService.class);
            // BIND_ABOVE_CLIENT tells the system the service matters more than this app's own
            // process when freeing memory.
            FVApp.appContext.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
        }
    }

    public FVConnectionState getConnectionState() {
        if (this.vpnService != null && this.vpnService.asBinder().isBinderAlive()) {
            try {
                return this.vpnService.getConnectionState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Returns a new default state when the service is unavailable or the call fails, so
        // callers never receive null.
        return new FVConnectionState();
    }

    public boolean isVpnRunning() {
        if (this.vpnService != null && this.vpnService.asBinder().isBinderAlive()) {
            try {
                return this.vpnService.isRunning();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // An unbound service or a failed call both count as not running, which makes
        // prepareAndConnect try to start a connection.
        return false;
    }

    public void clearRouteLagListener() {
        this.routeLagListener = null;
    }

    public void clearConnectedListener() {
        this.connectedListener = null;
    }

    /**
     * Calls start on the bound service again, the same call made right after binding.
     */
    public void startKeepAlive() {
        if (this.vpnService != null && this.vpnService.asBinder().isBinderAlive()) {
            try {
                this.vpnService.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    public void setRouteLagListener(VpnConnectionManager.RouteLagListener routeLagListener) {
        this.routeLagListener = routeLagListener;
    }

    public void setConnectedListener(VpnConnectionManager.ConnectedListener connectedListener) {
        this.connectedListener = connectedListener;
    }

    /**
     * Called on the main thread from the service callbacks and, once, from onServiceConnected.
     */
    public interface ConnectedListener {
        void onConnected();
    }

    public interface RouteLagListener {
        void onRouteLag();
    }

    /**
     * NoActivity means consent was needed but no activity was available; Stop means a running VPN
     * was stopped instead of started.
     */
    public static enum ConnectResult {
        NoVPNModule,
        NoServer,
        NoActivity,
        Stop,
        OK
    }

    /**
     * Decides whether connect may show the reminder dialog itself (Activity), must hand off to
     * MainActivity (Widget), or skips it (Reconnection).
     */
    public static enum ConnectSource {
        Activity,
        Widget,
        Reconnection
    }
}
