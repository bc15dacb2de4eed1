package unnamed;

import android.os.RemoteException;

import com.garralia.android.fvclient.vpn.FVConnectionState;
import com.garralia.android.fvclient.vpn.FVService;
import com.garralia.android.fvcore.FVClient;

import app.config.AppConfig;
import app.ipc.ServiceTypeChangeListener;
import app.util.Logger;
import app.util.StringUtils;
import util.DeviceInfo;

/**
 * Body of the service's connection thread (kind 8): fills the client from the service's
 * settings, waits for the route data, then drives the client until it stops. After every step the
 * state is shown in the notification and sent to the service's listeners.
 */
public final class ServiceRunnable implements Runnable {
    public final int kind;
    public final FVService service;
    private long connectedTime = 0;

    public ServiceRunnable(int kind, FVService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        boolean connected = false;
        FVClient client = FVClient.Instance();
        try {
            service.showNotification(service.notificationText, 0, FVService.getConnectionState());

            client.implType = service.implType;
            client.serverIp = service.serverAddress;
            // Proxy-tun (1) uses the TCP port, every other type the UDP port.
            client.serverPort = service.implType == FVClient.ImplType_ProxyTun ? service.serverPortProxy : service.serverPortUdp;
            client.userName = service.userName;
            client.password = service.connectPassword;
            client.networkLock = service.networkLock;
            client.usingCustomDnsServers = StringUtils.isNotEmpty(service.customDnsServers);
            client.clientSite = "ajs";
            client.clientVersion = AppConfig.appVersion;
            client.osPlatform = "android";
            client.osDevice = DeviceInfo.getDeviceName();
            client.osVersion = DeviceInfo.getOsVersion();
            client.osDeviceId = DeviceInfo.getDeviceId(service);

            // The route download reports back through ProgressDispatcher, which sets the flag.
            service.loadRouteData();
            while (!service.routeDataReady) {
                Thread.sleep(100);
            }

            client.prepare();
            broadcastState();

            // Only state 0 or an exception leaves the loop.
            for (;;) {
                client.work(5);
                int state = client.getState();
                // The tunnel is up: the device is configured before it is reported connected.
                if (state == FVClient.State_Connected && client.isWorkStateChanged()) {
                    service.configureDevice();
                    client.onClientNetReady();
                    connected = true;
                    connectedTime = System.currentTimeMillis();
                }
                broadcastState();
                if (client.getState() == FVClient.State_Stopped) {
                    Logger.info("service thread stopped");
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error("service thread exception", e);
            client.switchStateStopped("internal", "client " + e.getMessage());
        } finally {
            if (client.getState() != FVClient.State_Stopped) {
                client.switchStateStopped("internal", "client unknown stopped condition: " + client.getState());
            }
            // Read before clean(); it decides about the reconnect.
            String failureType = client.getFailureType();
            client.clean();
            service.stopSelf();
            // Cleared before the last broadcast, so a listener that asks isRunning sees false.
            service.connectionStarted.set(false);
            broadcastState();
            service.hideNotification();
            service.scheduleReconnect(failureType, connected);
        }
    }

    /**
     * Sends the current state: connecting, connected, disconnected, or an error when a failure
     * type is set. The notification's time is the time the tunnel came up.
     */
    private void broadcastState() {
        FVConnectionState st = FVService.getConnectionState();
        service.showNotification(service.notificationText, connectedTime, st);
        synchronized (service.stateCallbacks) {
            int n = service.stateCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                ServiceTypeChangeListener cb = (ServiceTypeChangeListener) service.stateCallbacks.getBroadcastItem(i);
                if (cb == null) {
                    continue;
                }
                try {
                    if (StringUtils.isNotEmpty(st.mFailureType)) {
                        cb.onVpnError();
                    } else if (st.mState == FVClient.State_Stopped) {
                        cb.onVpnDisconnected();
                    } else if (st.mState == FVClient.State_Connected) {
                        cb.onVpnConnected();
                    } else {
                        cb.onVpnConnecting();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            service.stateCallbacks.finishBroadcast();
        }
    }
}
