/*
 * Shows the list of installed apps to choose from. onCreateView shows a progress bar and starts a
 * background thread running DialogAction(20, this). It then binds an AppListAdapter to
 * installedApps and to appsMap, which is the AppSettings.specifiedAppsMap object. Item clicks go
 * to AppItemClickListener.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.garralia.android.aijiasuclient.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.settings.AppSettings;
import servers.adapters.AppListAdapter;
import unnamed.AppItemClickListener;
import unnamed.BaseFragment;
import unnamed.DialogAction;

public class SelectAppsFragment extends BaseFragment {
    public Toolbar toolbar;
    public ListView appList;
    public ProgressBar progressBar;

    /**
     * Starts empty and is handed to the adapter as this same list object, so the adapter's data
     * lives here.
     */
    public final ArrayList installedApps = new ArrayList();
    public LinkedHashMap appsMap;
    public AppListAdapter appsAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_apps, container, false);
        this.toolbar = view.findViewById(R.id.toolbar);
        this.appList = view.findViewById(R.id.listSelectApps);
        this.progressBar = view.findViewById(R.id.progressIndicator);

        // setup toolbar
        this.setupToolbar(this.toolbar);
        refreshMenu();

        // The progress bar is made visible before the background thread starts.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new DialogAction(20, this)).start();

        // This is the same map object as AppSettings.specifiedAppsMap, not a copy.
        this.appsMap = AppSettings.specifiedAppsMap;
        // The adapter is created right after the thread is started, while installedApps may still
        // be empty.
        this.appsAdapter = new AppListAdapter(this.installedApps, this.appsMap);
        this.appList.setAdapter(this.appsAdapter);
        this.appList.setOnItemClickListener(new AppItemClickListener(this));

        return view;
    }
}
