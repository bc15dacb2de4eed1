/*
 * Static helpers used across the app for string and URL handling, JSON conversion, number, date
 * and size formatting, and queries against Android system services. No static fields exist, so
 * each call stands alone and keeps no state between calls. The query helpers chain together:
 * buildQueryString turns a map into an encoded query, appendQuery attaches a query to a URI with
 * the right separator, and appendQueryParams runs both. parseQueryParams goes the other way, from
 * a URI to an ordered map. ParamMap is an insertion-ordered map for assembling such parameters,
 * and many helpers catch their exceptions and return an empty string, null or the input instead.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import app.items.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonUtils {
    /**
     * Splits only numbers of the form "+" plus one to four digits, a hyphen, then digits. The
     * pattern allows a single hyphen, so split yields exactly two parts: "+44-2071234567" gives
     * ["+44", "2071234567"]. Anything else comes back as ["", number], so callers can always read
     * index 0 as the code and index 1 as the rest.
     */
    public static String[] splitCountryCode(String phoneNumber) {
        if (!Pattern.matches("^\\+\\d{1,4}-\\d+$", phoneNumber)) {
            return new String[]{"", phoneNumber};
        }
        return phoneNumber.split("-");
    }

    public static String toJsonArray(List<String> list) {
        // A null list gives "" rather than "[]". A non-null list always yields JSON array text
        // with null and empty items dropped, so a list of only empty items gives "[]".
        if (list == null) {
            return "";
        }
        JSONArray arr = new JSONArray();
        for (String item : list) {
            if (StringUtils.isNotEmpty(item)) {
                arr.put(item);
            }
        }
        return arr.toString();
    }

    /**
     * Turns a millisecond offset into an hhmm-style integer: 19800000 ms is 330 minutes, giving 30
     * + 5*100 = 530, and -12600000 ms gives -330.
     */
    public static int formatTimeZoneOffset(int timeZoneOffset) {
        int minutes = timeZoneOffset / 60000;
        int sign = minutes < 0 ? -1 : 1;
        // The sign is split off first because Java's / and % truncate toward zero, so a negative
        // minute count would produce negative remainders and a wrong hhmm value.
        if (minutes < 0) {
            minutes = -minutes;
        }
        return (minutes % 60 + (minutes / 60 * 100)) * sign;
    }

    public static String urlEncode(String str) {
        // UTF-8 is always supported, so the catch is not reached in practice; if it were, the
        // input would be returned unencoded. Form encoding turns spaces into "+".
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        return str;
    }

    public static Map parseQueryParams(URI uri) {
        Map map = new LinkedHashMap();
        // The raw query keeps its percent escapes, so each name and value is decoded separately
        // after splitting on "&" and "=". Decoding first would let an encoded "&" or "=" inside a
        // value split the pair.
        String query = uri.getRawQuery();
        if (!StringUtils.isEmpty(query)) {
            for (String param : TextUtils.split(query, "&")) {
                try {
                    String name = param;
                    String value = null;
                    int index = param.indexOf("=");
                    // Only an "=" after at least one character splits the pair. "flag" or "=x" is
                    // stored undecoded as the key with a null value, and "a=" gives key "a" with
                    // value "". A repeated name keeps its first position but takes the last value,
                    // since the map is insertion-ordered.
                    if (index > 0) {
                        name = URLDecoder.decode(param.substring(0, index), "UTF-8");
                    }
                    if (index > 0) {
                        value = URLDecoder.decode(param.substring(index + 1), "UTF-8");
                    }
                    map.put(name, value);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return map;
    }

    public static boolean isEmail(String addr) {
        return Pattern.matches("^[-._\\w]+@([-_\\w]+\\.)+[a-zA-Z]{2,}$", addr);
    }

    public static boolean isPhoneNumber(String str) {
        // Matches exactly eleven digits whose first is 1; separators, spaces or a leading "+" make
        // it fail.
        return Pattern.matches("^1\\d{10}$", str);
    }

    public static String formatDateOrTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // startOfToday is local midnight of the current day in the default time zone.
        long startOfToday = calendar.getTimeInMillis();
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Any time at or after that midnight, including future times, shows as hours and minutes;
        // anything earlier shows as a full date.
        DateFormat fmt = time >= startOfToday ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return fmt.format(new Date(time));
    }

    public static String joinUrl(String baseUrl, String path) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = "";
        }
        sb.append(baseUrl);
        if (StringUtils.isNotEmpty(path)) {
            if (!baseUrl.endsWith("/")) {
                sb.append("/");
            }
            if (path.charAt(0) == '/') {
                sb.append(path.substring(1));
            } else {
                sb.append(path);
            }
        }
        return sb.toString();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive results: density 2.75 and
        // 10 dp give 27.5 + 0.5, so 28 px.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static String formatBytes(long bytes) {
        // Uses decimal units, 1000 per step.
        return formatBytesWithUnit(bytes, true);
    }

    public static String formatBytesWithUnit(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the floor of the logarithm in the chosen base, and it picks the prefix letter at
        // exp - 1: 1500 in SI gives exp 1 and "1.5 kB"; 1536 in binary gives exp 1 and "1.5 KiB".
        // Values below one unit, negatives included, take the plain " B" branch above. The number
        // is formatted in the default locale, so the decimal separator may be a comma.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        return String.format("%.1f %sB", Double.valueOf(((double) bytes) / Math.pow(unit, exp)), new StringBuilder(String.valueOf((si ? "kMGTPE" : "KMGTPE").charAt(exp - 1))).append(si ? "" : "i").toString());
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getConfiguration().densityDpi;
    }

    public static DhcpInfo getDhcpInfo(Context context) {
        WifiManager wifi = getWifiManager(context);
        // Null when the Wi-Fi service is unavailable, as in getWifiConnectionInfo.
        return wifi == null ? null : wifi.getDhcpInfo();
    }

    public static int getFlagResId(Context context, String countryCode) {
        // Looks up a mipmap named "flag_" plus the lowercased code in this app's own package, so
        // "US" resolves "flag_us". getIdentifier returns 0 when no such resource exists, the same
        // value as for an empty code.
        if (StringUtils.isEmpty(countryCode)) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(), "mipmap", context.getPackageName());
    }

    /**
     * Reports only packages that have a launcher activity, optionally leaving out this app and
     * system apps. Icons and version and signature details are loaded only when asked for, since
     * each needs extra package manager calls per app.
     */
    public static List<AppInfo> getInstalledApps(Context context, boolean isExcludeSelf, boolean isExcludeSysApp, boolean withIcon, boolean withDetailInfo) {
        System.gc();
        List<AppInfo> list = new ArrayList();
        Set<String> launchable = new HashSet();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The set of packages with a MAIN/LAUNCHER activity filters the installed-app list below.
        // Each package is kept once, even if it has several launcher activities.
        for (ResolveInfo r : pm.queryIntentActivities(intent, 0)) {
            String pack = r.activityInfo.packageName;
            if (!(pack == null || pack.length() <= 0 || launchable.contains(pack))) {
                launchable.add(pack);
            }
        }
        // Removing this app from the set is enough to exclude it, because only packages in the set
        // are reported.
        if (isExcludeSelf) {
            launchable.remove(context.getPackageName());
        }
        for (ApplicationInfo app : apps) {
            // FLAG_SYSTEM marks apps on the system image; with isExcludeSysApp false the flag is
            // not checked.
            if (launchable.contains(app.packageName) && (!isExcludeSysApp || (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = app.packageName;
                appInfo.appName = app.loadLabel(pm).toString();
                if (withIcon) {
                    appInfo.icon = app.loadIcon(pm);
                }
                if (withDetailInfo) {
                    // If the package disappears between listing and this lookup,
                    // NameNotFoundException leaves the entry with only its name, label and icon,
                    // and it is still added.
                    try {
                        // Only the first signature is hashed.
                        PackageInfo pi = pm.getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES);
                        if (pi != null) {
                            appInfo.versionCode = String.valueOf(pi.versionCode);
                            appInfo.versionName = pi.versionName;
                            appInfo.firstInstallTime = pi.firstInstallTime;
                            appInfo.lastUpdateTime = pi.lastUpdateTime;
                            Signature[] s = pi.signatures;
                            if (!(s == null || s.length <= 0)) {
                                appInfo.signatures = DigestUtils.hash(s[0].toByteArray());
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
                list.add(appInfo);
            }
        }
        if (!list.isEmpty()) {
            // The order comes from AppInfo's natural ordering.
            Collections.sort(list);
        }
        return list;
    }

    /**
     * Returns the first non-loopback IPv4 address in the order in which the platform enumerates
     * interfaces and their addresses; IPv6 addresses are skipped. The result is "" when there are
     * no interfaces, none has such an address, or enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = addresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "";
    }

    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static String getCurrentProcessName(Context context) {
        try {
            // Finds this process by matching its pid in the running-process list. A missing
            // service, a null list, no match or any exception all give null.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
            if (procInfo == null) {
                return null;
            }
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : procInfo) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getProvinceCharacter(String abbrev) {
        if (StringUtils.isEmpty(abbrev)) {
            return "";
        }
        // Two-step lookup: the lowercased abbreviation picks a case number, and the second switch
        // maps that number to one character. c starts at 65535, which no case uses, so an unknown
        // abbreviation reaches default and gives "". For example, "BJ" lowercases to "bj", sets c
        // to 0 and returns "京".
        char c = 65535;
        switch (abbrev.toLowerCase()) {
            case "ah":
                c = 30;
                break;
            case "bj":
                c = 0;
                break;
            case "cq":
                c = 21;
                break;
            case "fj":
                c = 13;
                break;
            case "gd":
                c = 18;
                break;
            case "gs":
                c = 26;
                break;
            case "gx":
                c = 19;
                break;
            case "gz":
                c = 22;
                break;
            case "ha":
                c = 24;
                break;
            case "hb":
                c = 25;
                break;
            case "he":
                c = 1;
                break;
            case "hi":
                c = 20;
                break;
            case "hk":
                c = 32;
                break;
            case "hl":
                c = 4;
                break;
            case "hn":
                c = 23;
                break;
            case "jl":
                c = 3;
                break;
            case "js":
                c = 9;
                break;
            case "jx":
                c = 16;
                break;
            case "ln":
                c = 2;
                break;
            case "mo":
                c = 33;
                break;
            case "nm":
                c = 34;
                break;
            case "nx":
                c = 28;
                break;
            case "qh":
                c = 27;
                break;
            case "sc":
                c = 11;
                break;
            case "sd":
                c = 15;
                break;
            case "sh":
                c = 10;
                break;
            case "sn":
                c = 29;
                break;
            case "sx":
                c = 6;
                break;
            case "tj":
                c = 5;
                break;
            case "tw":
                c = 31;
                break;
            case "xj":
                c = 8;
                break;
            case "xz":
                c = 7;
                break;
            case "yn":
                c = 12;
                break;
            case "zj":
                c = 17;
                break;
        }
        switch (c) {
            case 0:
                return "京";
            case 1:
                return "冀";
            case 2:
                return "辽";
            case 3:
                return "吉";
            case 4:
                return "黑";
            case 5:
                return "津";
            case 6:
                return "晋";
            case 7:
                return "藏";
            case 8:
                return "新";
            case 9:
                return "苏";
            case 10:
                return "沪";
            case 11:
                return "川";
            case 12:
                return "云";
            case 13:
                return "闽";
            case 15:
                return "鲁";
            case 16:
                return "赣";
            case 17:
                return "浙";
            case 18:
                return "粤";
            case 19:
                return "桂";
            case 20:
                return "琼";
            case 21:
                return "渝";
            case 22:
                return "贵";
            case 23:
                return "湘";
            case 24:
                return "豫";
            case 25:
                return "鄂";
            case 26:
                return "甘";
            case 27:
                return "青";
            case 28:
                return "宁";
            case 29:
                return "陕";
            case 30:
                return "皖";
            case 31:
                return "台";
            case 32:
                return "港";
            case 33:
                return "澳";
            case 34:
                return "蒙";
            default:
                return "";
        }
    }

    public static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // getRealMetrics reports the full display size including system bars, in the current
        // orientation, formatted as width*height, such as "1080*2340".
        display.getRealMetrics(dm);
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static WifiInfo getWifiConnectionInfo(Context context) {
        WifiManager wifi = getWifiManager(context);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static String buildQueryString(Map params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Keys and values must be Strings, because both are cast before encoding; entries with a
        // null value are skipped. Each pair is form-encoded and followed by "&", and the final "&"
        // is removed afterwards, so {a="1", b=null, c="x y"} gives "a=1&c=x+y".
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            if (entry.getValue() != null) {
                try {
                    sb.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                    sb.append('&');
                } catch (UnsupportedEncodingException e) {
                    // An entry that fails to encode is logged and left out, and the rest are still
                    // encoded.
                    Log.e("Util", "failed to encode url for key " + entry.getKey() + ": " + e.getMessage(), e);
                }
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String appendQuery(String uri, String query) {
        if (StringUtils.isEmpty(uri) || StringUtils.isEmpty(query)) {
            return uri;
        }
        return new StringBuilder(String.valueOf(uri)).append(StringUtils.contains(uri, "?") ? "&" : "?").append(query).toString();
    }

    public static String appendQueryParams(String uri, Map params) {
        if (StringUtils.isEmpty(uri) || params == null || params.isEmpty()) {
            return uri;
        }
        // If every value is null, buildQueryString returns "" and appendQuery leaves the URI
        // unchanged.
        return appendQuery(uri, buildQueryString(params));
    }

    public static String formatIpAddress(int ipAddress) {
        return new StringBuilder(String.valueOf(ipAddress & 0xff)).append(".").append((ipAddress >> 8) & 0xff).append(".").append((ipAddress >> 16) & 0xff).append(".").append((ipAddress >> 24) & 0xff).toString();
    }

    public static boolean isDeviceRooted() {
        try {
            // Only the presence of an su binary in these two directories is checked, and any
            // exception while checking counts as not rooted.
            if (new File("/system/bin/su").exists()) {
                return true;
            }
            return new File("/system/xbin/su").exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static List parseStringList(String strArr) {
        List list = new ArrayList();
        try {
            // Invalid JSON or a null input gives an empty list. If reading an element fails, the
            // elements read before it are still returned, and each entry is read with getString.
            JSONArray arr = new JSONArray(strArr);
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getString(i));
            }
        } catch (JSONException | NullPointerException e) {
        }
        return list;
    }

    public static JSONObject parseJsonObject(String str) {
        try {
            // Any failure, including null or malformed input, yields null rather than an
            // exception.
            return new JSONObject(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts a value into something JSONArray and JSONObject accept. Null becomes
     * JSONObject.NULL and JSON values pass through. Collections and maps are wrapped, and arrays,
     * including primitive ones read via reflection, are converted element by element with
     * recursion. Boxed primitives and Strings are kept, other objects from java.* packages become
     * their toString, and anything else or any exception gives null. For example, int[]{1, 2}
     * gives [1,2], and an object of an app class gives null.
     */
    public static Object toJsonValue(Object value) {
        if (value != null) {
            if ((value instanceof JSONArray) || (value instanceof JSONObject) || value.equals(JSONObject.NULL)) {
                return value;
            }
            try {
                if (value instanceof Collection) {
                    return new JSONArray((Collection) value);
                }
                if (value.getClass().isArray()) {
                    int length = Array.getLength(value);
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < length; i++) {
                        array.put(toJsonValue(Array.get(value, i)));
                    }
                    return array;
                } else if (value instanceof Map) {
                    return new JSONObject((Map) value);
                } else {
                    if (!((value instanceof Boolean) || (value instanceof Byte) || (value instanceof Character) || (value instanceof Double) || (value instanceof Float) || (value instanceof Integer) || (value instanceof Long) || (value instanceof Short))) {
                        if (!(value instanceof String)) {
                            return !value.getClass().getPackage().getName().startsWith("java.") ? null : value.toString();
                        }
                    }
                    return value;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return JSONObject.NULL;
    }

    public static String urlDecode(String str) {
        try {
            // Decoding turns "+" into a space. On any failure, such as a malformed "%" escape or a
            // null input, the input is returned unchanged.
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /** The installer's package name, or "" when none is recorded. */
    public static String getInstallerPackage(Context context, String packageName) {
        try {
            // Exceptions thrown by the package manager also give "".
            return StringUtils.nullToEmpty(context.getPackageManager().getInstallerPackageName(packageName));
        } catch (Exception e) {
            return "";
        }
    }

    public static ParamMap newParamMap() {
        return new ParamMap();
    }

    public static ParamMap newParamMapFrom(Map m) {
        // The new map copies m's entries in m's iteration order, so later changes to either map
        // don't affect the other.
        return new ParamMap(m);
    }

    /**
     * Insertion-ordered raw map for building request parameters. newParamMap and newParamMapFrom
     * create it, and add returns the map so calls can be chained.
     */
    public static class ParamMap extends LinkedHashMap {
        public ParamMap() {
        }

        // Adds an entry, failing if the key was already mapped to a non-null value.
        public ParamMap add(Object key, Object value) {
            // put runs before the check, so when the exception is thrown the new value is already
            // stored. A key that was absent, or mapped to null, is accepted without error.
            if (super.put(key, value) != null) {
                throw new IllegalArgumentException("key " + key + " already exists in map, overwritten by new value");
            }
            return this;
        }

        public ParamMap(Map map) {
            super(map);
        }
    }
}
