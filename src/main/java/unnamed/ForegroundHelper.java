package unnamed;

import android.app.Notification;
import android.app.Service;

/**
 * Foreground start with a service type, for the API levels that have it. The notification id is
 * 1, the same id the VPN service notifies and cancels.
 */
public final class ForegroundHelper {
    private ForegroundHelper() {
    }

    public static void startForegroundApi34(Service service, Notification notification, int type) {
        service.startForeground(1, notification, type);
    }

    public static void startForegroundApi29(Service service, Notification notification, int type) {
        service.startForeground(1, notification, type);
    }
}
