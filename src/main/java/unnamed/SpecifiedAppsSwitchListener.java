/*
 * Handles the specified-apps switch by saving the setting, updating the hint, and showing or
 * hiding the app list. Turning the switch on while no apps are selected instead navigates to the
 * app selection screen and saves nothing.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.SpecifyAppsFragment;

import app.settings.AppSettings;

public final class SpecifiedAppsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SpecifyAppsFragment fragment;

    public SpecifiedAppsSwitchListener(SpecifyAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked && this.fragment.appItems.isEmpty()) {
            this.fragment.activity.navigateToDestination(R.id.action_specifyAppsFragment_to_selectAppsFragment);
            return;
        }
        this.fragment.updateHint(isChecked);
        AppSettings.setSpecifiedApps(isChecked);
        // GONE removes the list from the layout while the switch is off.
        this.fragment.appList.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
