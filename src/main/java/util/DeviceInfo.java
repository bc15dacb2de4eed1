/*
 * Static helpers that read each fact from the platform on every call, with nothing cached. The id
 * comes from Settings.Secure, version and model from Build, the language from the default Locale,
 * and the screen from the context's display metrics and configuration.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device facts sent with every request (_os_ver, _os_dev, _os_did, _os_lang, _os_dim).
 */
public final class DeviceInfo
{
    private DeviceInfo() {}

    /** ANDROID_ID, or "" when the system has none. */
    public static String getDeviceId(Context context)
    {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName()
    {
        return Build.MODEL;
    }

    public static String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static Map<String, String> getScreenSize(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A LinkedHashMap keeps the keys in the order w, h, dpi, so anything that serializes the
        // map gets them in that order. Every value is a decimal string.
        Map<String, String> size = new LinkedHashMap<>();
        size.put("w", String.valueOf(metrics.widthPixels));
        size.put("h", String.valueOf(metrics.heightPixels));
        size.put("dpi", String.valueOf(metrics.densityDpi));
        return size;
    }

    /** Large and extra-large screens count as tablets. */
    public static boolean isTablet(Context context)
    {
        // The mask keeps only the size bits, so other screenLayout flags can't change the result.
        // An undefined size (0) counts as not a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
