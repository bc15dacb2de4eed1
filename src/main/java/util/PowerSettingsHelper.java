/*
 * Each public entry point ends in start(), which reports whether an activity could be launched. On
 * failure the app details page is opened instead; the power-saving screen shows a message dialog
 * rather than falling back. All launches go through the application context, so callers need no
 * activity.
 */
package util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.R;

import app.util.Logger;
import unnamed.MessageDialog;

/**
 * Opens the system and vendor screens where the app can be kept running: battery optimization,
 * MIUI power saving, background running and auto-start. Where a screen is missing, the app's own
 * settings page is opened instead.
 */
public final class PowerSettingsHelper {
    /** Vendor auto-start screens, tried in this order. */
    private static final String[][] AUTO_START_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };

    private PowerSettingsHelper() {
    }

    public static void openBatteryOptimizationSettings() {
        // This action opens the system list of optimized apps rather than a toggle for this app.
        // If nothing resolves it, the app details page opens.
        if (!start(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))) {
            openAppDetailsSettings();
        }
    }

    public static void openMiuiSmartPowerSavingSettings() {
        Context context = FVApp.appContext;
        Intent intent = new Intent();
        intent.setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        intent.putExtra("package_name", context.getPackageName());
        // The extras pass this app's package name and label to the vendor screen.
        intent.putExtra("package_label", context.getText(R.string.app));
        if (!start(intent)) {
            MessageDialog.showMessage(context.getString(R.string.prompt_miui_smart_power_saving_failure, context.getString(R.string.app)));
        }
    }

    public static void openRunInBackgroundPermissionSettings() {
        openAppDetailsSettings();
    }

    public static void openAutoStartSettings() {
        // The first component that starts ends the method. Only when all four fail does the app
        // details page open.
        for (String[] screen : AUTO_START_SCREENS) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(screen[0], screen[1]));
            if (start(intent)) {
                return;
            }
        }
        openAppDetailsSettings();
    }

    private static void openAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", FVApp.appContext.getPackageName(), null));
        // The result is ignored: if even the details page can't open, nothing more happens.
        start(intent);
    }

    /** Starts the screen from the application context; false when no app has it. */
    private static boolean start(Intent intent) {
        // NEW_TASK is needed because the application context is not an activity. Catching
        // Exception also covers a missing component (ActivityNotFoundException) and one that isn't
        // exported (SecurityException).
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            FVApp.appContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.debug("can not open " + intent);
            return false;
        }
    }
}
