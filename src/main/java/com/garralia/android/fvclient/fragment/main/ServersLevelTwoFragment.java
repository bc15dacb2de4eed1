/*
 * Second-level servers screen: it reads the chosen category from the navigation arguments, titles
 * the toolbar with its name and lists its contents through LevelTwoAdapter. onCreateView finds the
 * toolbar, title and list before setupViews uses them, and openCategory moves on to the server
 * list.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.gyf.immersionbar.ImmersionBar;

import servers.adapters.LevelTwoAdapter;

public class ServersLevelTwoFragment extends BaseServersFragment {
    private View rootView;
    private Toolbar toolbar;
    private TextView titleView;
    private ListView listView;
    private LevelTwoAdapter adapter;
    /**
     * Public and set from the arguments in setupViews; stays null when there are no arguments.
     */
    public FVModelCategory category;

    private void setupViews() {
        setupToolbar(toolbar);

        refreshMenu();

        Bundle args = getArguments();

        if (args != null) {
            // The arguments are parsed with ServersFragmentArgs rather than a class of this
            // screen's own.
            ServersFragmentArgs mArgs = ServersFragmentArgs
                .fromBundle(args);
            category = mArgs.getCat();
        }

        // Without arguments or a category the title falls back to the app string, and the adapter
        // below is still built, with a null category.
        if (category == null) {
            titleView.setText(getString(AppResources.string.app));
        } else {
            titleView.setText(category.mName);
        }

        adapter = new LevelTwoAdapter(this, category);

        listView.setItemsCanFocus(true);

        listView.setAdapter(adapter);
    }

    /**
     * Unlike the level-one screen there is no size check: every category opens the server list.
     */
    public void openCategory(FVModelCategory category) {
        NavHostFragment.findNavController(this)
            .navigate(
                ServersLevelTwoFragmentDirections.toServersFragment(category)
            );
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar
            .with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .navigationBarColor(AppResources.color.colorWhite)
            .navigationBarDarkIcon(true)
            .statusBarView(rootView.findViewById(AppResources.id.statusBarView))
            .init();
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull
        LayoutInflater inflater,
        @Nullable
        ViewGroup container,
        @Nullable
        Bundle savedInstanceState
    ) {
        rootView =
            inflater
                .inflate(AppResources.layout.fragment_servers,
                    container, false);

        toolbar = rootView.findViewById(AppResources.id.toolbar);

        titleView = rootView.findViewById(AppResources.id.toolbarTitle);

        listView = rootView.findViewById(AppResources.id.listServers);

        setupViews();

        return rootView;
    }
}
