/*
 * Lets the user turn per-app selection on or off and manage the list of chosen apps. onCreateView
 * applies the stored switches and hint, shows the progress indicator, starts a background thread
 * running a DialogAction with code 0x1c on this fragment, and binds an AppListAdapter2 over
 * appItems. The list carries a header row that holds the add-apps entry, which navigates to the
 * app picker. A context-menu delete removes the app from appItems and from
 * AppSettings.specifiedAppsMap and turns the switch off once the list is empty. The main switch's
 * listener is attached only in onResume.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.view.ConfigItemView;

import java.util.ArrayList;

import app.items.AppInfo;
import app.settings.AppSettings;
import servers.adapters.AppListAdapter2;
import unnamed.BaseFragment;
import unnamed.CheckedChangeListener;
import unnamed.DialogAction;
import unnamed.SpecifiedAppsSwitchListener;

public class SpecifyAppsFragment extends BaseFragment implements View.OnClickListener {

    public final ArrayList<AppInfo> pendingAppItems = new ArrayList<>();
    /**
     * Backing list of the adapter; it is passed to AppListAdapter2 directly, so changes here
     * appear after notifyDataSetChanged.
     */
    public final ArrayList<AppInfo> appItems = new ArrayList<>();
    public Toolbar toolbar;
    public ConfigItemView specifyAppsSwitch;
    public View showOnHomeLayout;
    public ConfigItemView showOnHomeSwitch;
    public TextView hintText;
    public ListView appList;
    public ProgressBar progressIndicator;
    public View listHeader;
    public LinearLayout addAppsLayout;
    public AppListAdapter2 adapter;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_specify_apps, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        specifyAppsSwitch = rootView.findViewById(R.id.menuSpecifyApps);
        showOnHomeLayout = rootView.findViewById(R.id.layoutSpecifyAppsShowOnHome);
        showOnHomeSwitch = rootView.findViewById(R.id.menuSpecifyAppsShowOnHome);
        hintText = rootView.findViewById(R.id.textSpecifyAppsHint);
        appList = rootView.findViewById(R.id.listSpecifiedApps);
        progressIndicator = rootView.findViewById(R.id.progressIndicator);
        // Inflated with appList as parent only for layout params (attachToRoot false); it is
        // attached by addHeaderView and takes list position 0.
        listHeader = inflater.inflate(R.layout.layout_specify_apps_list_header, appList, false);
        addAppsLayout = listHeader.findViewById(R.id.layoutAddApps);
        setupToolbar(toolbar);
        refreshMenu();

        // The one stored value drives the switch, the hint text and the list's visibility below.
        boolean specifyApps = AppSettings.specifiedApps;
        specifyAppsSwitch.setSwitchOpen(specifyApps);
        updateHint(specifyApps);

        showOnHomeLayout.setVisibility(View.VISIBLE);
        showOnHomeSwitch.setSwitchOpen(AppSettings.showSpecifyAppsOnHome);
        showOnHomeSwitch.setOnSwitchChangeListener(new CheckedChangeListener(1));

        // When selection is off the whole list, including the add-apps header, is hidden.
        appList.setVisibility(specifyApps ? View.VISIBLE : View.GONE);
        progressIndicator.setVisibility(View.VISIBLE);

        // The work for code 0x1c runs on a separate thread started before the adapter below
        // exists, while the progress indicator is visible.
        new Thread(new DialogAction(0x1c, this)).start();

        adapter = new AppListAdapter2(appItems);
        // The header is added before setAdapter, so it sits above every app row.
        appList.addHeaderView(listHeader);
        appList.setHeaderDividersEnabled(false);
        appList.setAdapter(adapter);
        addAppsLayout.setOnClickListener(this);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        appList.setOnCreateContextMenuListener(this);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The switch listener is attached here, after the stored value was applied in
        // onCreateView, so that initial value does not trigger it.
        specifyAppsSwitch.setOnSwitchChangeListener(new SpecifiedAppsSwitchListener(this));
    }

    /**
     * The open text uses the app label once; the closed text uses the same label for two
     * placeholders.
     */
    public final void updateHint(boolean specifyApps) {
        final String replaceText = getString(R.string.app);
        if (specifyApps) {
            hintText.setText(getString(R.string.prompt_specify_apps_open, replaceText));
            return;
        }
        hintText.setText(getString(R.string.prompt_specify_apps_close, replaceText, replaceText));
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.layoutAddApps) {
            activity.navigateToDestination(R.id.action_specifyAppsFragment_to_selectAppsFragment);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A single entry with item id 0, matched by onContextItemSelected.
        menu.add(0, 0, 0, R.string.prompt_delete);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: // delete
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    // The list header occupies position 0
                    int position = info.position - 1;
                    // Bounds check on the shifted position: a long press on the header gives -1
                    // and is ignored. Pressing list position 3 removes appItems index 2.
                    if (position >= 0 && position < appItems.size()) {
                        AppInfo removed = appItems.remove(position);
                        if (removed != null) {
                            adapter.notifyDataSetChanged();
                            // The package is removed from the shared map in place, then the same
                            // map is passed back through setSpecifiedAppsMap.
                            AppSettings.specifiedAppsMap.remove(removed.packageName);
                            AppSettings.setSpecifiedAppsMap(AppSettings.specifiedAppsMap);
                        }
                        if (appItems.isEmpty()) {
                            specifyAppsSwitch.setSwitchOpen(false);
                        }
                    }
                }
                return true;
        }
        // Any other item id is not handled here, so false lets other handlers process it.
        return false;
    }
}
