package unnamed;

/**
 * Holder of the one VpnConnectionManager of the app process; instance and manager are the same
 * object.
 */
public final class ConnectionUtil {
    public static final VpnConnectionManager manager = new VpnConnectionManager();
    public static final VpnConnectionManager instance = manager;

    private ConnectionUtil() {
    }
}
