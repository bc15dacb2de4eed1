/*
 * Reports the current connection as one NetworkType value. On Android M and later it reads the
 * active network's capabilities and can only tell apart no connection, WiFi and any other network,
 * which it labels Type4G. On older versions it uses NetworkInfo and maps the mobile subtype to a
 * generation through toNetworkType.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public abstract class NetworkUtils {
    /**
     * 网络连接类型。
     */
    public enum NetworkType {
        TypeNone("None"),
        TypeWifi("WiFi"),
        Type2G("2G"),
        Type3G("3G"),
        Type4G("4G"),
        Type5G("5G"),
        TypeUnknown("Unknown");

        private final String label;

        /**
         * 枚举构造函数。
         */
        NetworkType(String label) {
            this.label = label;
        }
    }

    /**
     * Maps a TelephonyManager network type code to a generation; unlisted codes, including
     * NETWORK_TYPE_UNKNOWN, give TypeUnknown. For example, HSPAP returns Type3G.
     */
    private static NetworkType toNetworkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: /*7*/
            case TelephonyManager.NETWORK_TYPE_CDMA: /*4*/
            case TelephonyManager.NETWORK_TYPE_EDGE: /*2*/
            case TelephonyManager.NETWORK_TYPE_GPRS: /*1*/
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.Type2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0: /*5*/
            case TelephonyManager.NETWORK_TYPE_EVDO_A: /*6*/
            case TelephonyManager.NETWORK_TYPE_HSDPA: /*8*/
            case TelephonyManager.NETWORK_TYPE_HSPA: /*10*/
            case TelephonyManager.NETWORK_TYPE_HSUPA: /*9*/
            case TelephonyManager.NETWORK_TYPE_UMTS: /*3*/
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.Type3G;
            case TelephonyManager.NETWORK_TYPE_LTE: /*13*/
            case 19: /* LTE 载波聚合 */
                return NetworkType.Type4G;
            case TelephonyManager.NETWORK_TYPE_NR: /*20*/
                return NetworkType.Type5G;
            default:
                return NetworkType.TypeUnknown;
        }
    }

    /**
     * 获取当前连接的网络的类型。
     *
     * @param context 上下文
     * @return 网络类型
     */
    public static NetworkType getNetworkType(Context context) {
        NetworkType type;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);

        // getActiveNetwork and getNetworkCapabilities exist only from API 23, hence the split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            //判断是否有网络
            if (nc != null) {
                // A network without the internet capability counts as no connection.
                boolean hasInternet = nc.hasCapability(NetworkCapabilities
                        .NET_CAPABILITY_INTERNET);
                if (hasInternet) {
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        type = NetworkType.TypeWifi;
                    } else {
                        // Any non-WiFi transport, cellular or otherwise, lands here, so this
                        // branch never reports 2G, 3G or 5G.
                        type = NetworkType.Type4G;
                    }
                } else {
                    type = NetworkType.TypeNone;
                }
            } else {
                // When the active network has no capabilities, this counts as no connection.
                type = NetworkType.TypeNone;
            }
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni == null) {
                type = NetworkType.TypeNone;
            } else if (ConnectivityManager.TYPE_WIFI == ni.getType()) {
                type = NetworkType.TypeWifi;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = toNetworkType(ni.getSubtype());
            } else {
                // Other connection types, such as Ethernet, give TypeUnknown.
                type = NetworkType.TypeUnknown;
            }
        }

        return type;
    }
}
