package unnamed;

import android.text.TextUtils;

import com.garralia.android.fvclient.vpn.FVService;
import com.garralia.android.fvcore.FVNetClient;

import java.util.ArrayList;
import java.util.Arrays;

import app.config.AppConfig;
import app.items.Server;
import app.settings.AppSettings;
import app.util.StringUtils;

/**
 * The delayed retry after a connection failed. Type 2 (same city) first moves to another server
 * of the current server's locations; then the VPN is started again as a reconnection that may go
 * on until reconnectEndTime (0 = no end time).
 */
public final class ReconnectRunnable implements Runnable {
    public final FVService service;
    public final int autoReconnectType;
    public final long reconnectEndTime;

    public ReconnectRunnable(FVService service, int autoReconnectType, long reconnectEndTime) {
        this.service = service;
        this.autoReconnectType = autoReconnectType;
        this.reconnectEndTime = reconnectEndTime;
    }

    @Override
    public void run() {
        // A connection started in the meantime needs no retry.
        if (service.connectionStarted.get()) {
            return;
        }
        if (autoReconnectType == 2) {
            Server current = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
            if (current != null) {
                // A retry series that starts from a manual connection tries every server again.
                ArrayList selectedServerIds = new ArrayList();
                String randomized = AppConfig.getStringPref("RandomizedServerIds", "");
                if (service.isReconnection && StringUtils.isNotEmpty(randomized)) {
                    selectedServerIds.addAll(Arrays.asList(randomized.split(",")));
                } else {
                    selectedServerIds.add(current.id);
                    AppConfig.setStringPref("RandomizedServerIds", TextUtils.join(",", selectedServerIds));
                }
                service.selectRandomServer(new ArrayList(FVNetClient.mResponseApiLoginSync.getServers()), current.id,
                        FVService.joinNonEmptyStrings(current.locations), selectedServerIds);
            }
        }
        ConnectionUtil.manager.connect(service, 3, reconnectEndTime);
    }
}
