/*
 * Runs a VPN tunnel as an Android VpnService. onStartCommand loads settings from preferences and,
 * for a start intent or a null intent, launches one worker thread whose ConnectionTask drives the
 * shared FVClient through prepare and repeated work calls. When the client reports a connected
 * state with a changed work state, configureDevice builds the tun interface from the client's
 * address, DNS servers and generated routes, and hands the file descriptor to the client. Remote
 * listeners registered through the AIDL binder get callbacks after each step, and a foreground
 * notification mirrors the state. The connecting flag blocks a second worker, and stopping asks
 * the client to switch to stopped; the loop exits once the client reports state 0.
 */
package com.garralia.android.aijiasuclient.vpn;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.garralia.android.aidl.IFVService;
import com.garralia.android.aidl.IServiceListener;
import com.garralia.android.aijiasuclient.AppConfig;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.activity.MainActivity;
import com.garralia.android.aijiasuclient.sphelper.PrefHelper;
import com.garralia.android.util.DeviceInfo;
import com.garralia.android.util.DialogHelper;
import app.util.Logger;
import com.garralia.android.util.RouteTableCodec;
import app.util.StringUtils;
import com.garralia.android.fvcore.FVClient;
import com.garralia.android.fvcore.FVCore;
import com.garralia.android.fvcore.FVRoute;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FVService extends VpnService {
    /**
     * Bound to the looper of the thread that first initialises this class. It only carries the
     * delayed reconnect, and cancelReconnect clears all of its callbacks.
     */
    private static Handler mainHandler = new Handler();

    private String serverAddress;
    /**
     * A value of 1 selects serverPortProxy in ConnectionTask; any other value selects
     * serverPortUdp.
     */
    private int implType;
    private int serverPortUdp;
    private int serverPortProxy;
    private String routeNetworkCode;
    /**
     * loadParams always sets 1, and configureDevice accepts only 1 or 2.
     */
    private int routeMode;

    private String userName;
    private String password;
    /**
     * An empty string means no extra notification text is shown.
     */
    private String notificationText;

    private PendingIntent configureIntent = null;

    private Thread workerThread;
    /**
     * True from startConnection until the worker's finally block. isRunning, resetState and the
     * reconnect check all read it.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);

    private class ConnectionTask implements Runnable {
        /**
         * Reposts the notification with the current time as its timestamp, then calls
         * onStateChanged on each listener. beginBroadcast and finishBroadcast must stay paired,
         * and a RemoteException from a dead listener is printed and skipped.
         */
        private void broadcastState() {
            showNotification(notificationText, false, System.currentTimeMillis(), getServiceState());
            int index = 0;
            int count = listeners.beginBroadcast();
            if (count == 0) {
                Logger.error("no mListeners, mListeners called too early");
            }
            for (; index < count; index++) {
                IServiceListener callback = listeners.getBroadcastItem(index);
                if (callback != null) {
                    try {
                        callback.onStateChanged();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            listeners.finishBroadcast();
        }

        @Override
        public void run() {
            // Set once the tunnel device has been configured; the finally block uses it to decide
            // whether to reconnect.
            boolean connected = false;
            FVClient client = FVClient.Instance();

            try {
                // A timestamp of 0 makes showNotification leave the notification time unset.
                showNotification(notificationText, false, 0, getServiceState());

                SecureRandom random = new SecureRandom();

                client.implType = implType;
                client.serverIp = serverAddress;
                if (client.implType == 1) {
                    client.serverPort = serverPortProxy;
                } else {
                    client.serverPort = serverPortUdp;
                }
                client.userName = userName;
                client.password = password;

                client.clientSite = "ajs";
                client.clientVersion = AppConfig.clientVersion;
                client.osPlatform = "android";
                client.osDevice = DeviceInfo.getDeviceName();
                client.osVersion = DeviceInfo.getOsVersion();
                client.osDeviceId = DeviceInfo.getDeviceId(getBaseContext());

                // A fresh 16-byte key from SecureRandom is made for every connection attempt.
                client.cipherKey = new byte[16];
                random.nextBytes(client.cipherKey);

                byte[] cipherKeyRsaOaep = FVClient.RsaOaepEncrypt(client.cipherKey);
                byte[] rsaOaepFlags = "OAEP".getBytes();
                // A null result means RSA-OAEP encryption failed. The client is stopped and the
                // loop never runs, but the finally block still cleans up.
                if (cipherKeyRsaOaep == null) {
                    client.switchStateStopped("internal", "client cipher failure");
                } else {
                    // The payload is the 4 bytes of "OAEP" followed by the encrypted key, so a
                    // 256-byte ciphertext gives a 260-byte array.
                    client.packetObscurePayload = new byte[rsaOaepFlags.length + cipherKeyRsaOaep.length];
                    System.arraycopy(rsaOaepFlags, 0, client.packetObscurePayload, 0,
                            rsaOaepFlags.length);
                    System.arraycopy(cipherKeyRsaOaep, 0, client.packetObscurePayload, rsaOaepFlags.length,
                            cipherKeyRsaOaep.length);

                    // prepare runs once before the first work call, and listeners see the prepared
                    // state immediately.
                    client.prepare();
                    broadcastState();

                    // Each pass calls work and then broadcasts. The loop ends only on state 0 or
                    // an exception.
                    for (; ; ) {
                        client.work(5);
                        broadcastState();

                        int state = client.getState();
                        // Connected with a changed work state: the tunnel is up, set up the device
                        if (state == FVClient.State_Connected && client.isWorkStateChanged()) {
                            // configureDevice can itself stop the client on failure, and the next
                            // pass then sees that state.
                            configureDevice();
                            client.onClientNetReady();
                            broadcastState();
                            connected = true;

                            // onConnected is sent in its own broadcast, after the plain state
                            // broadcast for the same change.
                            int count = listeners.beginBroadcast();
                            for (int index = 0; index < count; index++) {
                                IServiceListener callback = listeners.getBroadcastItem(index);
                                if (callback != null) {
                                    try {
                                        callback.onConnected();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            listeners.finishBroadcast();
                        }

                        if (AppConfig.flushLogs) {
                            FVCore.LoggerFlush();
                        }

                        // state 0: the client has stopped
                        if (state == 0) {
                            Logger.error("service thread stopped");
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception stops the client, with its message prefixed by "client ".
                Logger.exception("service thread exception", e);
                client.switchStateStopped("internal", "client " + e.getMessage());
            } finally {
                // Makes sure the client ends stopped, state 0, before clean runs, even if the loop
                // left abnormally.
                if (client.getState() != 0)
                    client.switchStateStopped("internal",
                            "client unknown stopped condition: " + client.getState());
                // The failure type is read before client.clean() so the reconnect decision uses
                // this session's failure.
                String failureType = client.getFailureType();
                boolean hasFailureType = StringUtils.isNotEmpty(failureType);
                client.clean();
                stopSelf();
                // Cleared before the final broadcast, so listeners that query isRunning on that
                // callback get false.
                connecting.set(false);
                broadcastState();
                // Done after broadcastState, because broadcastState reposts notification 1 through
                // showNotification.
                cancelNotification();

                // no automatic reconnect after authentication or session failures
                if (!hasFailureType || StringUtils.startsWith(failureType, "auth.") || StringUtils.startsWith(failureType, "session.")) {
                    connected = false;
                }

                if (connected) {
                    // The reconnect runs 2000 ms later on the main handler. It is skipped if a
                    // connection started in the meantime, and cancelReconnect removes it.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isConnectionStarted())
                                VpnManager.getInstance().startVpn(FVService.this, true);
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Ignored while a worker is still marked as running. The flag is set before the thread starts,
     * so isRunning is already true when start returns.
     */
    private void startConnection() {
        if (connecting.get()) {
            Logger.info("connection already started, ignore");
            return;
        }
        workerThread = new Thread(new ConnectionTask());
        connecting.set(true);
        workerThread.start();
    }

    private boolean isConnectionStarted() {
        return connecting.get();
    }

    @Override
    public void onRevoke() {
        stopConnection();
        super.onRevoke();
    }

    /**
     * Holds the most recently constructed service. loadParams uses it as its context and
     * protectSocket uses it for protect; onDestroy clears it.
     */
    private static FVService instance;

    public FVService() {
        if (instance != null) {
            Logger.error("another instance already exists");
        }
        instance = this;
    }

    /**
     * Any exception while reading clears the whole PrefService store and returns false, so
     * onStartCommand stops the service with START_NOT_STICKY.
     */
    private boolean loadParams() {
        try {
            notificationText = PrefHelper.getString(instance, "PrefService", "NotificationText", "");
            implType = PrefHelper.getInt(instance, "PrefService", "ImplType", 0);
            serverAddress = PrefHelper.getString(instance, "PrefService", "ServerAddress", "");
            serverPortUdp = PrefHelper.getInt(instance, "PrefService", "ServerPortUdp", 0);
            serverPortProxy = PrefHelper.getInt(instance, "PrefService", "ServerPortProxy", 0);
            routeMode = 1;
            routeNetworkCode = PrefHelper.getString(instance, "PrefService", "RouteNetworkCode", "");

            userName = AppConfig.getStoredString("AccountName", "");
            password = AppConfig.getStoredString("Password", "");
        } catch (Exception e) {
            PrefHelper.clear(instance, "PrefService");
            Logger.exception("failed to loadParams: " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("FVService.onStartCommand, intent=" + intent + ", flags=" + flags +
                ", startId=" + startId);

        // Runs for every command, including stop, and a failed load stops the service before the
        // action is examined.
        if (!loadParams()) {
            stopSelf(startId);
            return Service.START_NOT_STICKY;
        }

        // A null intent, as delivered when the system restarts a sticky service, is treated as
        // start and returns START_STICKY. Stop returns START_NOT_STICKY, and unknown actions are
        // logged and also return START_NOT_STICKY.
        if (intent != null && !intent.getAction().equals("com.garralia.fvservice.start")) {
            if (intent.getAction().equals("com.garralia.fvservice.stop")) {
                stopConnection();
                return Service.START_NOT_STICKY;
            } else {
                Logger.error("unknown intent action: " + intent.getAction());
            }
        } else {
            startConnection();
            return Service.START_STICKY;
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first so protectSocket returns false while the service shuts down.
        instance = null;
        Logger.info("onDestroy, stopConnection ...");
        // The client is stopped before the join, so the worker leaves its loop and finishes its
        // finally block; an interrupted join is ignored.
        stopConnection();
        if (workerThread != null) {
            try {
                workerThread.join();
            } catch (InterruptedException ignore) {
            }
            workerThread = null;
        }
        Logger.info("onDestroy, stopConnection done");
    }

    /**
     * Runs on the worker thread. It gives the builder the MTU, a /32 virtual address, the routes
     * and the DNS servers, then establishes the interface.
     */
    private void configureDevice() {
        final FVClient client = FVClient.Instance();
        final FVRoute route = FVRoute.getInstance();

        Logger.debug("configureDev start ...");

        final Builder b = new Builder();

        b.setMtu(client.getDevMtu());
        b.addAddress(client.getClientVirtualIp(), 32);

        // The DNS servers are passed to prepareRoutes as one comma-separated string.
        String dnsServersStr = TextUtils.join(",", client.getDnsServers());

        // route mode 1 prepares routes of kind 2, route mode 2 those of kind 1
        if (routeMode == 1) {
            route.prepareRoutes(2, client.serverIp, dnsServersStr);
        } else if (routeMode == 2) {
            route.prepareRoutes(1, client.serverIp, dnsServersStr);
        } else {
            client.switchStateStopped("internal", "client bad route mode");
            throw new RuntimeException("bad route mode");
        }

        String additionalNetworks = "";
        if (StringUtils.isNotEmpty(routeNetworkCode)) {
            additionalNetworks = RouteTableCodec.decode(routeNetworkCode);
            if (StringUtils.isEmpty(additionalNetworks)) {
                additionalNetworks = "";
                DialogHelper.showMessage("Bad route table");
            }
        } else if (routeMode == 2) {
            additionalNetworks = "0.0.0.0/1\n128.0.0.0/1";
        }
        route.addNetworks(additionalNetworks);

        List<Pair<String, Integer>> routes = route.generateRoutes(2000);
        Logger.debug("generated routes count: " + routes.size());

        // A /32 route to the server's virtual IP is always added ahead of the generated routes.
        b.addRoute(client.getServerVirtualIp(), 32);

        // Each route is added on its own, so one rejected entry is logged and skipped without
        // losing the rest.
        for (Pair<String, Integer> r : routes) {
            try {
                b.addRoute(r.first, r.second);
            } catch (Exception e) {
                Logger.exception("addRoute failed", e);
            }
        }

        Logger.debug("added " + routes.size() + " routes");

        // Called only after every route has been copied into the builder.
        route.cleanup();

        final String[] dnsServers = client.getDnsServers();
        for (String dns : dnsServers) {
            b.addDnsServer(dns);
        }

        try {
            Logger.debug("builder.establish start ...");
            // establish returns null when the app is not prepared for VPN or its permission was
            // revoked, and that case stops the client below.
            ParcelFileDescriptor descriptor = b.setSession(serverAddress).
                    setConfigureIntent(this.configureIntent)
                    .establish();
            Logger.debug("builder.establish done");
            if (descriptor != null) {
                // detachFd hands ownership of the file descriptor to the client, so closing the
                // ParcelFileDescriptor no longer closes it.
                client.attachDev(descriptor.detachFd());
            } else {
                client.switchStateStopped("internal",
                        "Device failed. Please reboot your device.");
            }
        } catch (Exception e) {
            Logger.exception("configureDev failed", e);
            client.switchStateStopped("internal", "client " + e.getMessage());
        }

        Logger.debug("configureDev done");
    }

    /**
     * Called from the main thread, binder threads, onRevoke and onDestroy. An empty failure type
     * and message mark a plain stop.
     */
    private void stopConnection() {
        FVClient client = FVClient.Instance();
        client.switchStateStopped("", "");
    }

    /**
     * Builds a fresh snapshot of the client's state, failure and traffic counters for the
     * notification and for getStatus.
     */
    private VpnStatus getServiceState() {
        VpnStatus ss = new VpnStatus();

        FVClient client = FVClient.Instance();
        ss.state = client.getState();
        ss.implType = client.implType;
        ss.failureType = client.getFailureType();
        ss.failureMessage = client.getFailureMessage();
        ss.netRxBytes = client.getNetRxBytes();
        ss.netTxBytes = client.getNetTxBytes();

        return ss;
    }

    /**
     * RemoteCallbackList drops listeners whose processes have died, and it tolerates iteration
     * during a broadcast.
     */
    private android.os.RemoteCallbackList<IServiceListener> listeners = new android.os.RemoteCallbackList<IServiceListener>();

    /**
     * These methods run on binder threads in the calling process's context.
     */
    private IBinder binder = new IFVService.Stub() {
        @Override
        public void registerListener(IServiceListener listener) throws RemoteException {
            listeners.register(listener);
        }

        @Override
        public void unregisterListener(IServiceListener listener) throws RemoteException {
            listeners.unregister(listener);
        }

        @Override
        public boolean isRunning() throws RemoteException {
            return isConnectionStarted();
        }

        @Override
        public void stop() throws RemoteException {
            stopConnection();
        }

        @Override
        public void cancelReconnect() throws RemoteException {
            // Removes every pending callback on the static handler, which in this class are only
            // posted reconnects.
            mainHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void resetState() throws RemoteException {
            FVClient client = FVClient.Instance();
            // Only resets when no worker is running, so a live session's state is never reset
            // under it.
            if (!isConnectionStarted()) {
                client.resetState();
            }
        }

        @Override
        public VpnStatus getStatus() throws RemoteException {
            return getServiceState();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }


    /**
     * Static so code without a service reference can keep a socket out of the tunnel. It returns
     * false when no service instance exists.
     */
    public static boolean protectSocket(int socket) {
        if (instance != null) {
            boolean protectRet = instance.protect(socket);
            Logger.info("FVService Protect socket: " + socket + ": " + protectRet);
            return protectRet;
        }
        return false;
    }

    /**
     * Uses the same id 1 as showNotification and startForeground.
     */
    private void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(1);
    }

    /**
     * For ongoing notifications, it sets minimum priority and a chronometer through reflection and
     * only logs failures. It always adds a stop action whose intent onStartCommand turns into
     * stopConnection.
     */
    @TargetApi(16)
    private void addNotificationAction(boolean ongoing, NotificationCompat.Builder builder) {
        if (ongoing) {
            try {
                // The calls are made by reflection, and failures are only logged.
                Method method = builder.getClass().
                        getMethod("setPriority", new Class[]{int.class});
                method.invoke(builder, Notification.PRIORITY_MIN);

                method = builder.getClass().
                        getMethod("setUsesChronometer", new Class[]{boolean.class});
                method.invoke(builder, true);
            } catch (Exception e) {
                Logger.exception("prepareNotificationJellyBean failed", e);
            }
        }

        Intent stopIntent = new Intent(FVService.this, FVService.class);
        stopIntent.setAction("com.garralia.fvservice.stop");
        PendingIntent pStopIntent = PendingIntent.getService(FVService.this, 0, stopIntent, 0);
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
                getString(R.string.state_disconnected),
                pStopIntent);
    }

    /**
     * REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new copy.
     */
    PendingIntent getMainActivityIntent() {
        final Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    /**
     * Posts notification id 1 and promotes the service to the foreground with it. Any failure is
     * logged and the service keeps running.
     */
    private void showNotification(
            String text,
            boolean ongoing,
            long when,
            VpnStatus vpnStatus) {
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this, getString(R.string.channel_id_vpn_state));
            builder.a(getString(R.string.app));

            builder.b(vpnStatus.getStateText(this));
            builder.b(true);
            builder.a(true);

            builder.a(getMainActivityIntent());
            builder.a(R.mipmap.ic_launcher);

            if (when != 0) {
                builder.a(when);
            }

            // The stop action and ongoing options are added only on API 16 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                addNotificationAction(ongoing, builder);
            }

            // Null or empty text leaves the notification without the extra line.
            if (text != null && !text.equals("")) {
                builder.c(text);
            }

            final Notification n = builder.a();
            mNotificationManager.notify(1, n);
            // Called on every update, so the service stays in the foreground with the latest
            // notification.
            startForeground(1, n);
        } catch (Exception e) {
            Logger.errorWithTag("FVService",
                    "failed to showNotification " + e.getMessage(), e);
        }
    }

}
