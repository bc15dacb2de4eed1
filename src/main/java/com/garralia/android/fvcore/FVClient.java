/*
 * Java face of a native VPN client core, kept as a lazily created singleton. Its native methods
 * drive a connection (prepare, attachDev, work), report state, traffic counters, MTU and virtual
 * addresses, and record a stop with a failure type and message. The public fields carry the
 * connection and identity settings. The state values are 0 for stopped, 100 for prepared and 200
 * for connected, and failure types are short strings. Socket protection is routed back to the VPN
 * service through protectSocketFd.
 */
package com.garralia.android.fvcore;

import com.garralia.android.fvclient.vpn.FVService;

import app.util.StringUtils;

public class FVClient
{
    /**
     * Volatile so the double-checked creation in Instance hands other threads a fully built
     * client.
     */
    private static volatile FVClient instance;

    public static final int State_Stopped = 0;
    public static final int State_Prepared = 100;
    public static final int State_Connected = 200;

    public static final int RouteMode_Inclusion = 1;
    public static final int RouteMode_Exclusion = 2;

    public static final String FailureType_None = "";
    public static final String FailureType_Timeout = "timeout";
    public static final String FailureType_Radius = "radius";
    public static final String FailureType_AuthPassword = "auth.password";
    public static final String FailureType_AuthGroup = "auth.group";
    public static final String FailureType_Dev = "dev";
    public static final String FailureType_Net = "net";
    public static final String FailureType_SessionTimeout = "session.timeout";
    public static final String FailureType_AuthKyc = "auth.kyc";
    public static final String FailureType_AuthMembership = "auth.membership";
    public static final String FailureType_AuthLimit = "auth.limit";
    public static final String FailureType_AuthForbidden = "auth.forbidden";
    public static final String FailureType_Internal = "internal";

    public static final int ImplType_Vpn = 0;
    public static final int ImplType_ProxyTun = 1;

    private FVClient()
    {
        protocolVersion = 2;
    }

    /**
     * Under the class lock the client is built and native test() is called on it before it is
     * stored. So no thread can get an instance on which test() has not run.
     */
    public static FVClient Instance()
    {
        if (instance == null) {
            synchronized (FVClient.class) {
                if (instance == null) {
                    FVClient client = new FVClient();
                    client.test();
                    instance = client;
                }
            }
        }
        return instance;
    }

    public String getDnsServers()
    {
        // The native result may be null or empty, and both become "", so callers never receive
        // null.
        String dnsServers = getDnsServersNative();
        if (StringUtils.isEmpty(dnsServers))
            dnsServers = "";
        return dnsServers;
    }

    public boolean protectSocketFd(int fd)
    {
        // Delegates to the VPN service's static protectSocket and returns its result unchanged.
        return FVService.protectSocket(fd);
    }

    public native boolean attachDev(int fd);
    public native void work(int routeMode);
    public native boolean prepare();
    public native void resetState();
    public native boolean isWorkStateChanged();
    public native int getState();
    public native void switchStateStopped(String failureType, String failureMessage);
    public native String getFailureType();
    public native String getFailureMessage();
    public native int getDevMtu();
    public native long getNetRxBytes();
    public native long getNetTxBytes();
    public native String getClientVirtualIp();
    public native String getServerVirtualIp();
    public native void onClientNetReady();
    public native void clean();
    private native String getDnsServersNative();

    public native void test();

    public String rsaKeyPubN;
    public String rsaKeyE;
    public String serverIp;
    public int serverPort;
    /**
     * The constructor sets protocolVersion to 2. The other fields keep Java defaults (null, 0,
     * false) until assigned.
     */
    public int protocolVersion;
    public boolean networkLock;
    public boolean usingCustomDnsServers;
    public int implType;
    public String osVersion;
    public String osPlatform;
    public String osDevice;
    public String clientVersion;
    public String clientExtra;
    public String osDeviceIdMap;
    public String osDeviceId;
    public String clientSite;
    public String password;
    public String userName;
}
