package unnamed;

import android.content.Context;

import app.items.Server;

/**
 * Continue and cancel of the prevent-disconnect prompt: both start the VPN with the server and
 * protocol the prompt was shown for.
 */
public final class ConnectDialogCallback implements Runnable {
    public final VpnConnectionManager manager;
    public final Context context;
    public final Server server;
    public final int implType;

    public ConnectDialogCallback(VpnConnectionManager manager, Context context, Server server, int implType) {
        this.manager = manager;
        this.context = context;
        this.server = server;
        this.implType = implType;
    }

    @Override
    public void run() {
        VpnConnectionManager.startVpnWithSettings(context, server, implType, false, 0L);
    }
}
