/*
 * Shows the prevent-disconnect help page and carries out the settings commands it sends.
 * handleCommand handles three "cmd" types: opening the battery-optimization exemption list,
 * opening auto-start settings through PowerSettingsHelper, and opening a vendor power-saving
 * screen. Anything else goes to the base class. The battery and vendor commands show a
 * MessageDialog when the settings screen cannot be opened.
 */
package com.garralia.android.fvclient.fragment.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;

import java.util.LinkedHashMap;

import app.config.AppConfig;
import unnamed.DialogAction;
import unnamed.MessageDialog;
import util.PowerSettingsHelper;

public class PreventDisconnectFragment extends BaseMainWebFragment {
    // region fragment lifecycles

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageUrl = FVApp.instance.addUrlParams(AppConfig.preventDisconnectUrl);
        title = getString(R.string.title_prevent_disconnect);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final boolean handleCommand(String command, String commandType, LinkedHashMap<String, String> extraData) {
        if ("cmd".equals(command)) {
            switch (commandType) {
                case "/goToBatterySetting": {
                    Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    // The activity is started from the application context, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK for a start from a non-activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        FVApp.appContext.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        MessageDialog dialog = new MessageDialog();
                        // When no activity handles the action, the dialog message depends on
                        // Build.MANUFACTURER: two manufacturers get their own string with the app
                        // name in it, and all others get the generic one.
                        String manufacturer = Build.MANUFACTURER;
                        if ("huawei".equalsIgnoreCase(manufacturer)) {
                            Context context = FVApp.appContext;
                            dialog.message = context.getString(R.string.prompt_ignore_battery_optimizations_error_message_huawei,
                                    context.getString(R.string.app));
                        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                            Context context = FVApp.appContext;
                            dialog.message = context.getString(R.string.prompt_ignore_battery_optimizations_error_message_vivo,
                                    context.getString(R.string.app));
                        } else {
                            dialog.setMessageRes(R.string.prompt_ignore_battery_optimizations_error_message);
                        }
                        // The OK button carries the intent that failed to start, inside
                        // DialogAction code 12.
                        dialog.setPositiveButton(R.string.action_ok, new DialogAction(12, intent));
                        dialog.show();
                        return true;
                    }
                }
                // Both branches of the battery case return, so control never falls through into
                // this case.
                case "/goToAutoStartSetting":
                    PowerSettingsHelper.openAutoStartSettings();
                    return true;
                case "/goToMiuiSetting": {
                    // The vendor screen is tried only for one manufacturer. Any exception while
                    // starting it, or any other manufacturer, falls through to the failure message
                    // below.
                    if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClassName("com.miui.powerkeeper",
                                    "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
                            // The extras give the target screen this app's package name and label.
                            intent.putExtra("package_name", FVApp.appContext.getPackageName());
                            intent.putExtra("package_label", FVApp.appContext.getText(R.string.app));
                            FVApp.appContext.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                        }
                    }
                    Context context = FVApp.appContext;
                    // This message, with the app name in it, appears whether the manufacturer
                    // check failed or the start threw.
                    MessageDialog.showMessage(context.getString(R.string.prompt_miui_smart_power_saving_failure, context.getString(R.string.app)));
                    return true;
                }
                default:
                    break;
            }
        }
        return super.handleCommand(command, commandType, extraData);
    }

    // endregion
}
