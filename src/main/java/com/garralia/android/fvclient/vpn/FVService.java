/*
 * Runs the VPN as an Android VpnService. On each start request it loads the connection settings
 * from preferences and starts a connect thread unless one was already started. configureDevice
 * builds the tunnel interface with routes, DNS servers and per-app rules, then hands its file
 * descriptor to the shared FVClient. The static currentInstance lets other code protect sockets
 * through the service, and remote listeners in stateCallbacks hear about slow setup and server
 * changes. The notification's disconnect action, onRevoke and onDestroy stop the client through
 * switchStateStopped. Helpers manage the foreground notification, route data loading, delayed
 * reconnects and choosing another server with the same location codes.
 */
package com.garralia.android.fvclient.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvcore.FVClient;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVRoute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.AppConfig;
import app.settings.AppSettings;
import unnamed.ForegroundHelper;
import app.ipc.ServiceTypeChangeListener;
import unnamed.Log2;
import app.util.Logger;
import app.prefs.PrefHelper;
import unnamed.ProgressDispatcher;
import unnamed.ReconnectRunnable;
import app.items.Server;
import app.items.Location;
import unnamed.ServiceBinder;
import unnamed.ServiceRunnable;
import app.util.StringUtils;
import unnamed.ToastRunnable;

public class FVService extends VpnService {
    /**
     * Set by the constructor and cleared in onDestroy. protectSocket and the preference reads in
     * onStartCommand go through it.
     */
    public static FVService currentInstance = null;
    /**
     * Intent of the most recent start request, which is null when the service was restarted
     * without one.
     */
    public static Intent lastIntent = null;

    public static final Handler mainHandler = new Handler();

    public String notificationText;
    public int implType;

    public String serverAddress;
    public int serverPortUdp;
    public int serverPortProxy;

    public int autoReconnectType;

    public boolean networkLock;
    public int routeMode;
    public String routeNetworkCode;
    public String routeNetworkCheckSum;
    public boolean routeDataReady = true;
    public String customDnsServers;
    public boolean isReconnection;

    public long reconnectEndTime;
    public String clientSysEnvId;
    public String userName;
    public String connectPassword;

    public String cachedRouteData;
    /**
     * Package names allowed into the tunnel, parsed in onStartCommand. An empty set leaves per-app
     * filtering off.
     */
    public HashSet specifiedApps = new HashSet();

    /**
     * Set before the connect thread starts, so a repeated start request is ignored instead of
     * launching a second thread.
     */
    public final AtomicBoolean connectionStarted = new AtomicBoolean(false);
    public Thread connectThread;
    /**
     * Set to true in configureDevice when setup took at least 15 seconds; nothing in this class
     * sets it back.
     */
    public boolean slowEstablish = false;
    public final RemoteCallbackList stateCallbacks = new RemoteCallbackList();
    public final ServiceBinder binder = new ServiceBinder(this);

    /**
     * A second live instance is only logged, and the static reference then points to the newest
     * one.
     */
    public FVService() {
        if (currentInstance != null) {
            Logger.error("another instance already exists");
        }
        currentInstance = this;
    }

    /**
     * For the VPN interface action, VpnService supplies its own binder; any other bind gets the
     * app's ServiceBinder.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        IBinder result = super.onBind(intent);
        if (result != null) {
            return result;
        }
        return this.binder;
    }

    /**
     * Returning true makes the system call onRebind when clients bind again later.
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * currentInstance is cleared first, so protectSocket returns false from here on. The client is
     * stopped before the connect thread is joined, and the join blocks until that thread ends. An
     * interrupt during the wait is restored on the current thread.
     */
    @Override
    public final void onDestroy() {
        currentInstance = null;
        Logger.info("onDestroy, stopConnection ...");
        FVClient c = FVClient.Instance();

        c.switchStateStopped("", "");

        if (connectThread != null) {
            try {
                connectThread.join();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            connectThread = null;
        }

        Logger.info("onDestroy, stopConnection done");
    }

    /**
     * Called when VPN permission is withdrawn; the client is stopped before the superclass handles
     * the revoke.
     */
    @Override
    public final void onRevoke() {
        FVClient c = FVClient.Instance();
        c.switchStateStopped("", "");
        super.onRevoke();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("FVService.onStartCommand, intent=" + intent + ", flags=" + flags + ", startId=" + startId);
        // All settings are reloaded before the action is examined. The user name becomes name +
        // "#" + id when a client environment id is stored. The stored app list "a,b" becomes the
        // set {a, b}.
        try {
            FVNetClient.loadSavedUserLoginInfo();
            FVNetClient.Instance().appRefreshCachedLoginSync();
            this.notificationText = PrefHelper.getString(currentInstance, "PrefService", "NotificationText", "");
            this.implType = PrefHelper.getInt(currentInstance, "PrefService", "ImplType", 0);
            this.serverAddress = PrefHelper.getString(currentInstance, "PrefService", "ServerAddress", "");
            this.serverPortUdp = PrefHelper.getInt(currentInstance, "PrefService", "ServerPortUdp", 0);
            this.serverPortProxy = PrefHelper.getInt(currentInstance, "PrefService", "ServerPortProxy", 0);
            this.autoReconnectType = PrefHelper.getInt(currentInstance, "PrefService", "AutoReconnectType", 3);
            this.networkLock = PrefHelper.getBoolean(currentInstance, "PrefService", "NetworkLock", false);
            this.routeMode = PrefHelper.getInt(currentInstance, "PrefService", "RouteMode", 0);
            this.routeNetworkCode = PrefHelper.getString(currentInstance, "PrefService", "RouteNetworkCode", "");
            this.routeNetworkCheckSum = PrefHelper.getString(currentInstance, "PrefService", "RouteNetworkCheckSum", "");
            this.customDnsServers = PrefHelper.getString(currentInstance, "PrefService", "CustomDnsServers", "");
            this.isReconnection = PrefHelper.getBoolean(currentInstance, "PrefService", "IsReconnection", false);
            this.reconnectEndTime = PrefHelper.getLong(currentInstance, "PrefService", "ReconnectEndTime", 0L);
            this.clientSysEnvId = PrefHelper.getString(currentInstance, "PrefService", "ClientSysEnvId", "");
            this.userName = AppConfig.getStringPref("UserName", "");
            this.connectPassword = AppConfig.getStringPref("ConnectPassword", "");
            if (StringUtils.isNotEmpty(this.clientSysEnvId)) {
                this.userName = this.userName + "#" + this.clientSysEnvId;
            }
            String listSpecifiedApps = PrefHelper.getString(currentInstance, "PrefService", "SpecifiedAppsArray", "");
            if (StringUtils.isNotEmpty(listSpecifiedApps)) {
                specifiedApps = new HashSet(Arrays.asList(listSpecifiedApps.split(",")));
            } else {
                specifiedApps = new HashSet();
            }
        } catch (Exception e) {
            // If loading fails, the stored PrefService values are wiped through the content
            // provider URI. An IllegalArgumentException from the delete is ignored, and the
            // service stops without asking to be restarted.
            Uri uri = Uri.parse("content://com.garralia.android.aijiasuclient.sphelper/clean/PrefService");
            ContentResolver resolver = currentInstance.getContentResolver();
            try {
                resolver.delete(uri, null, null);
            } catch (IllegalArgumentException ignored) {
            }
            Logger.error("failed to loadParams: " + e.getMessage(), e);
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // A null intent, a null action, the start action or the VPN interface action starts a
        // connection. The stop action stops the client, and any other action is only logged; both
        // of these stop this start id.
        if (intent == null || intent.getAction() == null || intent.getAction().equals("com.garralia.fvservice.start") || intent.getAction().equals(VpnService.SERVICE_INTERFACE)) {
            lastIntent = intent;
            if (connectionStarted.get()) {
                Logger.info("connection already started, ignore");
                return START_STICKY;
            }
            connectThread = new Thread(new ServiceRunnable(8, this));
            connectionStarted.set(true);
            connectThread.start();
            return START_STICKY;
        } else {
            if (intent.getAction().equals("com.garralia.fvservice.stop")) {
                FVClient c = FVClient.Instance();
                c.switchStateStopped("", "");
            } else {
                Logger.error("unknown intent action: " + intent.getAction());
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }
    }

    /**
     * Takes the MTU, virtual addresses, server ip and DNS servers from FVClient. A bad route mode
     * or a failed establish ends in switchStateStopped instead of a thrown exception. The same DNS
     * list feeds both route preparation and the builder.
     */
    public final void configureDevice() {
        FVClient c = FVClient.Instance();
        // The shared FVRoute is created lazily, rechecked under the class lock, so that concurrent
        // callers get the same instance.
        FVRoute route = FVRoute.instance;
        if (route == null) {
            synchronized (FVRoute.class) {
                route = FVRoute.instance;
                if (route == null) {
                    route = new FVRoute();
                    FVRoute.instance = route;
                }
            }
        }

        Logger.debug("configureDev start ...");
        VpnService.Builder builder = new VpnService.Builder();
        builder.setMtu(c.getDevMtu());
        builder.addAddress(c.getClientVirtualIp(), 32);
        // A non-empty set limits the tunnel to the listed apps, so this app's own package is added
        // too. An unknown name is printed and skipped, and the remaining names and the own
        // package are still added.
        if (!specifiedApps.isEmpty()) {
            for (Object specifiedApp : specifiedApps) {
                try {
                    builder.addAllowedApplication((String) specifiedApp);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            try {
                builder.addAllowedApplication(getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // With routeMode 0, no route lines are used. With a stored network code, lines come from
        // cachedRouteData and then from the client's cache; when both are empty, the mode drops to
        // 0 and a toast is shown. routeMode 2 without a code uses two halves that together cover
        // the whole IPv4 space.
        String routes = "";
        if (routeMode != 0) {
            if (StringUtils.isNotEmpty(routeNetworkCode)) {
                routes = cachedRouteData;
                if (StringUtils.isEmpty(routes)) {
                    routes = FVNetClient.Instance().appCachedNetworkDataString(routeNetworkCode, routeNetworkCheckSum);
                    if (StringUtils.isEmpty(routes)) {
                        routeMode = 0;
                        routes = "";
                        FVApp.runOnMainThread(new ToastRunnable(this, 1));
                    }
                }
            } else if (routeMode == 2) {
                routes = "0.0.0.0/1\n128.0.0.0/1";
            }
        }
        String dnsList;
        if (StringUtils.isNotEmpty(this.customDnsServers)) {
            dnsList = this.customDnsServers;
        } else {
            dnsList = c.getDnsServers();
        }
        // Modes 0 and 1 prepare routes with argument 2, and mode 2 with argument 1. Any other mode
        // stops the client and returns before the interface is built.
        switch (routeMode) {
            case 0:
            case 1:
                route.prepareRoutes(2, c.serverIp, dnsList);
                break;
            case 2:
                route.prepareRoutes(1, c.serverIp, dnsList);
                break;
            default:
                c.switchStateStopped("internal", "client bad route mode");
                Log2.log("bad route mode");
                return;
        }
        // An empty routes string still yields one empty line for processRoute.
        for (String r : routes.split("\n")) {
            route.processRoute(r);
        }
        ArrayList<Pair<String, Integer>> entries = route.getRoutes();
        Logger.debug("generated routes count: " + entries.size());

        // add server-only route
        builder.addRoute(c.getServerVirtualIp(), 32);

        // A route the builder rejects is logged and skipped, so the other routes are still added.
        for (Pair<String, Integer> r : entries) {
            try {
                builder.addRoute(r.first, r.second);
            } catch (Exception e) {
                Logger.error("addRoute failed", e);
            }
        }
        Logger.debug("added " + entries.size() + " routes");

        route.cleanup();

        // Entries are trimmed and blank ones skipped, so "a, ,b" adds two servers.
        for (String dnsServer : dnsList.split(",")) {
            dnsServer = dnsServer == null ? "" : dnsServer.trim();
            if (StringUtils.isNotEmpty(dnsServer)) {
                builder.addDnsServer(dnsServer);
            }
        }

        long startTime = SystemClock.elapsedRealtime();
        try {
            Logger.debug("builder.establish start ...");
            // detachFd passes ownership of the raw descriptor to the caller, and here it goes to
            // the client. A null result means no interface was created.
            ParcelFileDescriptor pDev = builder.setSession(serverAddress).setConfigureIntent(null).establish();
            Logger.debug("builder.establish done");
            if (pDev != null)
                c.attachDev(pDev.detachFd());
            else
                c.switchStateStopped("internal", "Device failed. Please reboot your device.");
        } catch (Exception e) {
            Logger.error("configureDev failed", e);
            c.switchStateStopped("internal", "client " + e.getMessage());
        }

        // tell the callbacks when establish() took 15 seconds or longer
        long interval = Math.abs(SystemClock.elapsedRealtime() - startTime);
        if (interval >= 15 * 1000) {
            slowEstablish = true;
            // beginBroadcast must be paired with finishBroadcast. A callback that throws
            // RemoteException is printed, and the loop goes on to the next one.
            int N = stateCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                ServiceTypeChangeListener cb = (ServiceTypeChangeListener) stateCallbacks.getBroadcastItem(i);
                if (cb != null) {
                    try {
                        cb.onEstablishSlow();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            stateCallbacks.finishBroadcast();
        }
        Logger.debug("configureDev done");
    }

    /**
     * Posts or replaces notification id 1, whose text comes from FVConnectionState.toString. It
     * then makes the service a foreground service with that same notification. Any error is
     * logged, not thrown.
     */
    public final void showNotification(String event, long time, FVConnectionState st) {
        try {
            NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(FVService.this, getString(R.string.channel_id_vpn_state));

            builder.setContentTitle(getString(R.string.app));
            builder.setContentText(st.toString(FVService.this));
            builder.setOnlyAlertOnce(true);
            builder.setOngoing(true);

            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pi = PendingIntent.getActivity(FVService.this, 0, intent, flags);
            builder.setContentIntent(pi);

            builder.setSmallIcon(R.drawable.ic_notification);
            if (time != 0) {
                builder.setWhen(time);
            }

            // The disconnect button sends the stop action back to this service, and onStartCommand
            // then stops the client.
            Intent stopIntent = new Intent(FVService.this, FVService.class);
            stopIntent.setAction("com.garralia.fvservice.stop");
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            pi = PendingIntent.getService(FVService.this, 0, stopIntent, flags);
            String actionTitle = getString(R.string.action_disconnect);
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, actionTitle, pi);

            if (event != null && !event.equals("")) {
                builder.setTicker(event);
            }

            Notification n = builder.build();

            m.notify(1, n);

            // API 34 and later use the system-exempted foreground type, and API 29 to 33 pass the
            // none type. Older versions call startForeground with the same id, 1.
            int servicePendingType = ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                servicePendingType = ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ForegroundHelper.startForegroundApi34(FVService.this, n, servicePendingType);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundHelper.startForegroundApi29(FVService.this, n, servicePendingType);
            } else {
                startForeground(1, n);
            }
        } catch (Exception e) {
            Logger.errorWithTag("FVService", "failed to showNotification " + e.getMessage(), e);
        }
    }

    /**
     * The finally block leaves the foreground state and removes the notification whether or not
     * the cancel succeeded.
     */
    public final void hideNotification() {
        try {

            NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            m.cancel(1);
            return;

        } catch (Exception e) {
            Logger.errorWithTag("FVService", "failed to hideNotification " + e.getMessage(), e);
        } finally {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        }
    }

    /**
     * Marks route data as not ready, then reads the cached copy for the stored network code. If
     * the cache is empty and a checksum exists, appDownloadNetworkData is called and the method
     * returns with routeDataReady still false. Every other path, including mode 0 or no code, ends
     * with it true.
     */
    public final void loadRouteData() {
        routeDataReady = false;
        if (routeMode != 0 && StringUtils.isNotEmpty(routeNetworkCode)) {
            cachedRouteData = FVNetClient.Instance().appCachedNetworkDataString(routeNetworkCode, routeNetworkCheckSum);
            if (StringUtils.isNotEmpty(cachedRouteData)) {
                routeDataReady = true;
            } else if (StringUtils.isNotEmpty(routeNetworkCheckSum)) {
                FVNetClient.Instance().appDownloadNetworkData(routeNetworkCode, new ProgressDispatcher(FVService.this, 0));
                return;
            }
        }
        routeDataReady = true;
    }

    /**
     * autoReconnectType 3, which is also the stored default, never reconnects. An empty failure
     * type, one starting with "auth." or "session.", or "internal" returns silently. So does a
     * call with neither reconnectFlag nor isReconnection set.
     */
    public final void scheduleReconnect(String failureType, boolean reconnectFlag) {
        if (this.autoReconnectType == 3) {
            return;
        }
        if (StringUtils.isNotEmpty(failureType) && !StringUtils.startsWith(failureType, "auth.") && !StringUtils.startsWith(failureType, "session.") && !StringUtils.areEqual(failureType, "internal")) {
            if (reconnectFlag || this.isReconnection) {
                final int delaySeconds = 10;
                int atType = this.autoReconnectType;
                // A nonzero type posts a reconnect 10 seconds later while its end time is still
                // ahead. Example: an end time one hour in the past posts nothing and falls through
                // to toast 0. Type 0 reconnects only when reconnectFlag is set, and passes an end
                // time of 0.
                if (atType != 0) {
                    long atTime = this.reconnectEndTime;
                    if (atTime == 0) {
                        // 12 hours from now
                        atTime = System.currentTimeMillis() + 43200000L;
                    }
                    if (atTime > System.currentTimeMillis()) {
                        FVApp.runOnMainThread(new ToastRunnable(this, 2));
                        mainHandler.postDelayed(new ReconnectRunnable(FVService.this, atType, atTime), delaySeconds * 1000L);
                        return;
                    }
                } else if (reconnectFlag) {
                    FVApp.runOnMainThread(new ToastRunnable(this, 2));
                    mainHandler.postDelayed(new ReconnectRunnable(FVService.this, atType, 0L), delaySeconds * 1000L);
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        // Reached when a reconnect was wanted but none was posted, such as an expired end time or
        // type 0 with only isReconnection set.
        FVApp.runOnMainThread(new ToastRunnable(this, 0));
    }

    /**
     * Walks servers in list order and takes the first one that is not the current server, has
     * status "ok", has no firstFeatureMark, and has joined location codes equal to fvcodes. It
     * skips ids already in selectedServerIds. The chosen id is saved, appended, stored as a
     * comma-joined preference and broadcast. Returns true only when a match was skipped as already
     * tried and no new one was chosen. Example: with fvcodes "USLA", B already tried and C
     * matching, C is chosen and the result is false.
     */
    public final boolean selectRandomServer(ArrayList servers, String currentServerId, String fvcodes, ArrayList selectedServerIds) {
        boolean flag = false;
        for (Object obj1 : servers) {
            Server sc = (Server) obj1;
            if (sc == null || sc.locations == null || StringUtils.areEqual(sc.id, currentServerId) || !"ok".equals(sc.status) || sc.firstFeatureMark != null) {
                continue;
            }
            String fvcode = joinNonEmptyStrings(sc.locations);
            if (StringUtils.isEmpty(fvcode)) {
                continue;
            }
            if (!fvcodes.equals(fvcode)) {
                continue;
            }
            if (selectedServerIds.contains(sc.id)) {
                flag = true;
                continue;
            }
            AppSettings.saveString("SelectedServerId", AppSettings.selectedServerId = sc.id);
            selectedServerIds.add(sc.id);
            AppConfig.setStringPref("RandomizedServerIds", TextUtils.join(",", selectedServerIds));
            int N = stateCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                ServiceTypeChangeListener cb = (ServiceTypeChangeListener) stateCallbacks.getBroadcastItem(i);
                if (cb != null) {
                    try {
                        cb.onServerSelected();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            stateCallbacks.finishBroadcast();
            flag = false;
            break;
        }
        return flag;
    }

    /**
     * Keeps the socket's traffic out of the tunnel; false while no service instance exists.
     */
    public static boolean protectSocket(int fd) {
        return currentInstance != null && currentInstance.protect(fd);
    }

    /**
     * Copies the shared client's current values into a new object that can be parceled to callers.
     */
    public static FVConnectionState getConnectionState() {
        FVConnectionState st = new FVConnectionState();
        FVClient c = FVClient.Instance();
        st.mState = c.getState();
        st.mImplType = c.implType;
        st.mFailureType = c.getFailureType();
        st.mFailureMessage = c.getFailureMessage();
        st.mNetRxBytes = c.getNetRxBytes();
        st.mNetTxBytes = c.getNetTxBytes();
        st.mUsingCustomDnsServers = c.usingCustomDnsServers;
        st.mUsingNetworkLock = c.networkLock;
        return st;
    }

    /**
     * Joins codes with no separator, skipping null items and empty codes, so "US", "", "LA" gives
     * "USLA". A null or empty list gives an empty string.
     */
    public static String joinNonEmptyStrings(List<Location> arr) {
        if (arr == null || arr.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Location item : arr) {
            if (item == null) {
                continue;
            }
            if (StringUtils.isNotEmpty(item.code)) {
                sb.append(item.code);
            }
        }
        return sb.toString();
    }
}
