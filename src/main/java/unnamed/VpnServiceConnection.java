package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.widget.FVAppWidgetProvider;

import app.config.AppConfig;
import app.ipc.ServiceManager;
import app.ipc.ServiceTypeChangeListener;
import app.settings.AppSettings;
import app.util.StringUtils;

/**
 * The manager's binding to FVService and its listener for the service's events. Every event
 * redraws the widget and runs the manager's animationRunnable on the main thread; the first
 * binding also runs its delayedRunnable.
 */
public final class VpnServiceConnection extends ServiceTypeChangeListener.ServiceTypeChangeListenerStub implements ServiceConnection {
    public final VpnConnectionManager manager;
    public boolean firstConnect = true;
    /** The last event was onVpnConnected; the service repeats it after every step. */
    public boolean connected = false;

    public VpnServiceConnection(VpnConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceManager service = ServiceManager.ServiceManagerStub.asInterface(binder);
        // Without a binder (onBind gave none) the manager stays without a service.
        if (service == null) {
            return;
        }
        manager.serviceBinder = service;
        try {
            // The listener is added before start(), so the events start() causes reach it.
            service.addListener(this);
            service.start();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (firstConnect) {
            firstConnect = false;
            if (manager.delayedRunnable != null) {
                ((Runnable) manager.delayedRunnable).run();
            }
        }
        stateChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Bound again at once; until then every call of the manager falls back to its default.
        manager.serviceBinder = null;
        manager.bound = false;
        manager.bindService();
    }

    @Override
    public void onVpnConnecting() {
        connected = false;
        stateChanged();
    }

    /**
     * On the first report of a connection, its start time is stored, the selected server goes to
     * the front of the recent list (10 at most), and the connection times used by the rating
     * prompt are stored.
     */
    @Override
    public void onVpnConnected() {
        if (connected) {
            stateChanged();
            return;
        }
        connected = true;
        FVApp.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.markTime("ConnectSuccessTime");
                if (AppSettings.recentServerIds != null) {
                    AppSettings.recentServerIds.addLimited(AppSettings.selectedServerId, 10);
                }
                AppConfig.setStringPref("LastConnectionTime", "" + System.currentTimeMillis());
                long firstTime = StringUtils.parseLongOrZero(AppConfig.getStringPref("FirstConnectionTime", "0"));
                if (firstTime == 0L) {
                    AppConfig.setStringPref("FirstConnectionTime", "" + System.currentTimeMillis());
                }
            }
        });
        stateChanged();
    }

    @Override
    public void onVpnDisconnected() {
        connected = false;
        stateChanged();
    }

    @Override
    public void onVpnError() {
        connected = false;
        stateChanged();
    }

    @Override
    public void onEstablishSlow() {
        stateChanged();
    }

    @Override
    public void onServerSelected() {
        stateChanged();
    }

    /**
     * Events come on a binder or service thread; the views are touched on the main thread.
     */
    public void stateChanged() {
        FVApp.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FVAppWidgetProvider.update(manager.getConnectionState());
                if (manager.animationRunnable != null) {
                    ((Runnable) manager.animationRunnable).run();
                }
            }
        });
    }
}
