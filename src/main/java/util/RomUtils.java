package util;

import android.os.Build;

/**
 * Tells which vendor ROM the device runs, from the manufacturer and brand.
 */
public final class RomUtils {
    private RomUtils() {
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
