package unnamed;

import android.os.RemoteException;

import com.garralia.android.fvclient.vpn.FVConnectionState;
import com.garralia.android.fvclient.vpn.FVService;
import com.garralia.android.fvcore.FVClient;
import com.garralia.android.fvcore.FVNetClient;

import app.ipc.ServiceManager;
import app.ipc.ServiceTypeChangeListener;

/**
 * The binder FVService hands to bound clients. Listeners go into the service's stateCallbacks,
 * and every query answers from the VPN client of this process.
 */
public final class ServiceBinder extends ServiceManager.ServiceManagerStub {
    public final FVService service;

    public ServiceBinder(FVService service) {
        this.service = service;
    }

    @Override
    public void addListener(ServiceTypeChangeListener listener) throws RemoteException {
        service.stateCallbacks.register(listener);
    }

    @Override
    public void removeListener(ServiceTypeChangeListener listener) {
        service.stateCallbacks.unregister(listener);
    }

    @Override
    public boolean isRunning() throws RemoteException {
        return service.connectionStarted.get();
    }

    /**
     * Connecting counts as connected, so a second tap on connect stops the attempt.
     */
    @Override
    public boolean isConnected() throws RemoteException {
        return FVClient.Instance().getState() != FVClient.State_Stopped;
    }

    @Override
    public FVConnectionState getConnectionState() throws RemoteException {
        return FVService.getConnectionState();
    }

    /**
     * Clears the state of a finished connection; a running one is left alone.
     */
    @Override
    public void start() throws RemoteException {
        if (!service.connectionStarted.get()) {
            FVClient.Instance().resetState();
        }
    }

    /**
     * Drops a reconnect that is waiting on the service's handler.
     */
    @Override
    public void pause() throws RemoteException {
        FVService.mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void stop() throws RemoteException {
        FVClient.Instance().switchStateStopped("", "");
    }

    /**
     * A new sign-in: the service reloads the saved account and the cached login sync.
     */
    @Override
    public void notifyLogin() throws RemoteException {
        FVNetClient.loadSavedUserLoginInfo();
        FVNetClient.Instance().appRefreshCachedLoginSync();
    }
}
