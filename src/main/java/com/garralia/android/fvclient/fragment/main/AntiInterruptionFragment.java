/*
 * Fragment screen that inflates a layout of power-setting sections, fills each description with
 * the app name, and shows or hides sections by API level and ROM checks. onCreateView binds every
 * view field first and then calls setUpViews, which reads those fields. The one onClick method
 * serves all three quick-set-up buttons, matching on view id and calling the matching
 * PowerSettingsHelper method.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garralia.android.fvclient.R;

import util.PowerSettingsHelper;
import util.RomUtils;

public class AntiInterruptionFragment extends BaseMainFragment implements View.OnClickListener{

    private Toolbar toolbar;
    /**
     * The three button fields are typed TextView, so the casts in onCreateView need those layout
     * views to be TextView or a subclass such as Button.
     */
    private TextView antiInterruptionDescription,
            batterySaveModeDescription, batteryOptimizationDescription, batteryOptimizationButton,
            miuiSmartPowerSavingDescription, miuiSmartPowerSavingButton,
            runInBackgroundPermissionButton, runInBackgroundPermissionDescription;

    /**
     * These two containers are held as plain View because only their visibility is changed.
     */
    private View batterySettingLayout, miuiSmartPowerSavingLayout;

    private void setUpViews() {
        setupToolbar(toolbar);

        String appName = getString(R.string.app);

        // Every description is a format string that takes the app name as its argument.
        antiInterruptionDescription.setText(getString(R.string.text_anti_interruption_description, appName));
        //battery setting
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Battery options exist only from API 23 (M); below that the whole section is hidden
            // and its button gets no listener, so onClick never sees that id.
            batterySaveModeDescription.setText(getString(R.string.text_battery_save_mode_description, appName));
            batteryOptimizationDescription.setText(getString(R.string.text_battery_optimization_description, appName));
            batteryOptimizationButton.setOnClickListener(this);
        } else {
            //android 6 以下没有电池优化相关设置
            batterySettingLayout.setVisibility(View.GONE);
        }

        //MIUI smart power saving mode button
        if(RomUtils.isMiui()) {
            // Only this branch makes the section visible and registers its button; otherwise the
            // visibility stays as the layout file sets it.
            miuiSmartPowerSavingLayout.setVisibility(View.VISIBLE);
            miuiSmartPowerSavingButton.setOnClickListener(this);
            miuiSmartPowerSavingDescription.setText(getString(R.string.text_miui_smart_power_saving_description, appName));
        }

        //run in background permission
        runInBackgroundPermissionButton.setOnClickListener(this);
        // The button is always registered, but the text differs when RomUtils.isHuawei() is true.
        if(RomUtils.isHuawei()) {
            runInBackgroundPermissionDescription.setText(getString(R.string.text_run_in_background_permission_description_huawei, appName));
        }else {
            runInBackgroundPermissionDescription.setText(getString(R.string.text_run_in_background_permission_description, appName));
        }
    }

    @Override
    public void onClick(View v) {
        // A click on any other view id matches no branch and does nothing.
        if(v.getId() == R.id.buttonBatteryOptimizationQuickSetUp) {
            PowerSettingsHelper.openBatteryOptimizationSettings();
        } else if(v.getId() == R.id.buttonMiuiSmartPowerSavingQuickSetUp) {
            PowerSettingsHelper.openMiuiSmartPowerSavingSettings();
        } else if(v.getId() == R.id.buttonRunInBackgroundPermissionQuickSetUp) {
            PowerSettingsHelper.openRunInBackgroundPermissionSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_anti_interruption, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        antiInterruptionDescription = (TextView) rootView.findViewById(R.id.textAntiInterruptionDescription);
        batterySettingLayout = rootView.findViewById(R.id.layoutBatterySetting);
        batterySaveModeDescription = (TextView) rootView.findViewById(R.id.textBatterySaveModeDescription);
        batteryOptimizationDescription = (TextView) rootView.findViewById(R.id.textBatteryOptimizationDescription);
        batteryOptimizationButton = (TextView) rootView.findViewById(R.id.buttonBatteryOptimizationQuickSetUp);

        miuiSmartPowerSavingLayout = rootView.findViewById(R.id.layoutMiuiSmartPowerSaving);
        miuiSmartPowerSavingButton = (TextView) rootView.findViewById(R.id.buttonMiuiSmartPowerSavingQuickSetUp);
        miuiSmartPowerSavingDescription = (TextView) rootView.findViewById(R.id.textMiuiSmartPowerSavingDescription);

        runInBackgroundPermissionButton = (TextView) rootView.findViewById(R.id.buttonRunInBackgroundPermissionQuickSetUp);
        runInBackgroundPermissionDescription = (TextView) rootView.findViewById(R.id.textRunInBackgroundPermissionDescription);

        // Must run after all lookups above, since setUpViews dereferences every field.
        setUpViews();
        return rootView;
    }
}
