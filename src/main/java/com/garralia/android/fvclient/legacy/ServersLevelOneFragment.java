/*
 * Top-level server screen with two ViewPager tabs. The first tab shows all server categories, with
 * a list header holding an expandable "recently used" group and a floating section bar. The second
 * tab shows the favourite servers, or an empty tip when there are none. buildGroups fills the
 * categories and the recent group from the login sync response and the persisted id lists.
 * onServersChanged rebuilds the favourites, and onPageHidden refreshes everything in place and
 * notifies the adapters. onCreateView may request the favourite list from the server, and
 * onDestroy cancels that request and the shared timers.
 */
package com.garralia.android.fvclient.legacy;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.adapter.ServersViewPagerAdapter;
import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvcore.FVNetClient;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.config.AppConfig;
import app.items.ItemGroup;
import app.items.LoginSync;
import app.items.Server;
import app.settings.AppSettings;
import app.settings.PersistedIdList;
import servers.adapters.LevelOneAdapter;
import servers.adapters.ServersAdapter;
import servers.adapters.ServersExpandableAdapter;
import unnamed.Analytics;
import unnamed.FavoriteListCallback;
import app.util.Logger;
import unnamed.LayoutChangeListener;
import unnamed.RequestParams;
import app.util.CommonUtils;
import unnamed.ServersTabListener;
import app.util.StringUtils;

public class ServersLevelOneFragment extends BaseServersFragment implements View.OnClickListener {
    public View rootView;
    
    public Toolbar toolbar;
    
    public TabLayout tabLayout;
    
    public View searchLayout;
    
    public ViewPager viewPager;
    
    public TextView suspensionBar;
    
    public LevelOneAdapter allServersAdapter;
    
    public ListView allServersList;
    
    public ExpandableListView recentList;
    
    public ServersAdapter favoriteAdapter;
    
    public ListView favoriteServersList;
    
    public View favoriteEmptyTip;
    
    public ServersExpandableAdapter recentAdapter;
    
    /**
     * Keyed by group position and read by recentAdapter. buildGroups sets only key 0, the recently
     * used group, and only when that group has servers.
     */
    public final SparseArray groupSections = new SparseArray();
    /**
     * buildGroups replaces this list rather than changing its contents. The group built from it
     * keeps the list it was given.
     */
    public ArrayList recentServers = new ArrayList();
    /**
     * Final and handed to the all-servers adapter. It is cleared and refilled in place so
     * notifyDataSetChanged shows the new contents.
     */
    public final ArrayList categories = new ArrayList();
    /**
     * Final and handed to favoriteAdapter. It is refilled in place in onServersChanged and
     * onPageHidden.
     */
    public final ArrayList favoriteServers = new ArrayList();


    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_servers_level_one, viewGroup, false);
        this.toolbar = (Toolbar) this.rootView.findViewById(R.id.toolbar);
        this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.serversTabLayout);
        this.searchLayout = this.rootView.findViewById(R.id.layoutSearch);
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.serversViewPager);

        setupToolbar(this.toolbar);
        refreshMenu();
        this.searchLayout.setOnClickListener(this);

        
        // Page views are inflated without a parent. The pager adapter later attaches them.
        View allServersPage = View.inflate(activity, R.layout.layout_all_servers_list, null);
        this.allServersList = (ListView) allServersPage.findViewById(R.id.listViewAll);
        this.suspensionBar = (TextView) allServersPage.findViewById(R.id.textSuspensionBar);
        // This fills groupSections and categories before the adapters below are bound to them, so
        // the first layout already has data.
        buildGroups();

        // Layout inflater is created on first use and cached
        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.view_servers_header, null);
        this.recentList = (ExpandableListView) headerView.findViewById(R.id.listViewRecently);
        this.recentAdapter = new ServersExpandableAdapter(this, this.groupSections, this.recentList);
        this.recentList.setItemsCanFocus(true);
        this.recentList.setAdapter(this.recentAdapter);
        // The header is added before setAdapter, an order that ListView required before API 19.
        this.allServersList.addHeaderView(headerView);
        
        LevelOneAdapter sectionAdapter = new LevelOneAdapter(this, this.categories, this.allServersList);
        this.allServersAdapter = sectionAdapter;
        // The floating bar comes from the same page as the list it sits over.
        sectionAdapter.attachStickyHeader(this.suspensionBar);
        this.allServersList.setItemsCanFocus(true);
        this.allServersList.setAdapter(this.allServersAdapter);
        this.allServersList.addOnLayoutChangeListener(new LayoutChangeListener(2, this));

        
        View favoritePage = View.inflate(activity, R.layout.layout_favorite_servers_list, null);
        this.favoriteEmptyTip = favoritePage.findViewById(R.id.layoutFavoriteServerEmptyTip);
        this.favoriteServersList = (ListView) favoritePage.findViewById(R.id.listViewFavorite);
        // onServersChanged does nothing while favoriteServersList is null, so it must follow the
        // binding above.
        onServersChanged();
        
        // Requests the favourite server list once; a pending request is not repeated
        if (FVNetClient.mResponseApiLoginSync.useCount == 1) {
            // The guard and the request below run only when the login sync useCount is exactly 1.
            if (this.favoriteRequestId != 0) {
                Logger.info("Ignore Load Favorite Servers request");
            } else {
                // The request starts from the shared base parameters. In these put calls the value
                // comes first and the key name second.
                Map commonParams = AppConfig.baseParams;
                RequestParams requestParams = new RequestParams(commonParams);
                requestParams.put(FVNetClient.mResponseApiLoginSync.loginToken, "_client_login");
                requestParams.put(FVNetClient.mResponseApiLoginSync.userName, "username");
                requestParams.put("ClientApiUser/UserVpnServerFavoriteList", "cmd");
                // A non-zero id makes later calls skip the request. onDestroy cancels the request
                // by this id.
                this.favoriteRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(requestParams), new FavoriteListCallback(this));
            }
        }
        
        ViewPager viewPager = this.viewPager;
        // Pages are passed in tab order: index 0 for all servers and index 1 for favourites.
        ServersViewPagerAdapter serversPagerAdapter = new ServersViewPagerAdapter(allServersPage, favoritePage);
        viewPager.setAdapter(serversPagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        
        // Child 0 of the TabLayout is the strip that holds the tabs. Dividers are drawn only
        // between tabs.
        LinearLayout linearLayout = (LinearLayout) this.tabLayout.getChildAt(0);
        linearLayout.setDividerPadding(getResources().getDimensionPixelSize(R.dimen.px30));
        linearLayout.setDividerDrawable(activity.getDrawable(R.drawable.shape_servers_tablayout_divider_vertical));
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The bound of 2 matches the two pages given to the pager adapter.
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            if (tab != null) {
                // The custom view is inflated into the tab view, which then takes it up.
                tab.setCustomView(R.layout.view_tablayout_tab_text);
                if (i == 0) {
                    View customView = tab.getCustomView();
                    // Tab 0 starts selected, and its custom view is drawn at about 4/3 size. For
                    // example, a 30 px wide view appears 40 px wide.
                    customView.setScaleX(1.3333334f);
                    customView.setScaleY(1.3333334f);
                }
            }
        }
        ServersTabListener tabListener = new ServersTabListener(0, this);
        this.tabLayout.addOnTabSelectedListener(tabListener);
        if (!this.recentServers.isEmpty()) {
            // Group 0 exists only when buildGroups found recent servers, which is why it is
            // expanded only then.
            this.recentList.expandGroup(0);
        }
        return this.rootView;
    }


    @Override
    public final void onDestroy() {
        // The request is cancelled by the id stored in onCreateView, and every timer in the
        // inherited list is cancelled and cleared before the base class is destroyed.
        FVNetClient.Instance().httpRequestCancel(this.favoriteRequestId);
        List timerList = this.timers;
        int size = timerList.size();
        for (int i = 0; i < size; i++) {
            ((Timer) timerList.get(i)).cancel();
        }
        timerList.clear();
        super.onDestroy();
    }

    // Configures the immersive status bar for this screen
    @Override
    public final void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarColor(R.color.colorWhite);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.statusBarView(this.rootView.findViewById(R.id.statusBarView));
        immersionBar.init();
    }

    @Override
    public final void onReportsChanged(Map map) {
        // Each of the three lists is updated only when both it and its adapter exist.
        ExpandableListView expandableListView = recentList;
        if (expandableListView != null && recentAdapter != null) {
            updatePingViews(expandableListView, map);
        }
        ListView listView = allServersList;
        if (listView != null && allServersAdapter != null) {
            updatePingViews(listView, map);
        }
        ListView listView2 = favoriteServersList;
        if (listView2 != null && favoriteAdapter != null) {
            updatePingViews(listView2, map);
        }
    }

    @Override
    public final void onPageHidden() {
        // Rebuilds the recent group and the categories in place, then notifies both adapters.
        buildGroups();
        ServersExpandableAdapter recentServersAdapter = this.recentAdapter;
        if (recentServersAdapter != null) {
            recentServersAdapter.notifyDataSetChanged();
        }
        LevelOneAdapter sectionAdapter = this.allServersAdapter;
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
        ArrayList favorites = this.favoriteServers;
        // favoriteAdapter stays null until onServersChanged has run with a bound list.
        if (favorites != null && this.favoriteAdapter != null) {
            favorites.clear();
            // Favourites are resolved again from the persisted ids, so changes made on other
            // screens appear here.
            favorites.addAll(AppSettings.favoriteServerIds.resolve(FVNetClient.mResponseApiLoginSync));
            this.favoriteAdapter.notifyDataSetChanged();
            showFavoritesOrEmptyTip();
        }
    }

    private void showFavoritesOrEmptyTip() {
        if (this.favoriteServers.isEmpty()) {
            this.favoriteEmptyTip.setVisibility(View.VISIBLE);
            this.favoriteServersList.setVisibility(View.GONE);
        } else {
            this.favoriteEmptyTip.setVisibility(View.GONE);
            this.favoriteServersList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onServersChanged() {
        // Does nothing until the favourite page's list has been bound in onCreateView.
        if (this.favoriteServersList != null) {
            this.favoriteServers.clear();
            PersistedIdList favoriteProvider = AppSettings.favoriteServerIds;
            if (favoriteProvider != null) {
                this.favoriteServers.addAll(favoriteProvider.resolve(FVNetClient.mResponseApiLoginSync));
            }
            // Each call builds a new adapter, which replaces the one bound before.
            this.favoriteAdapter = new ServersAdapter(this, this.favoriteServers);
            this.favoriteServersList.setItemsCanFocus(true);
            this.favoriteServersList.setAdapter(this.favoriteAdapter);
            showFavoritesOrEmptyTip();
            // Scrolls to the selected server when it is a favourite. For example, if it is the
            // third favourite, the list is moved to position 2.
            if (!StringUtils.isEmpty(AppSettings.selectedServerId)) {
                Server cachedServer = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
                if (this.favoriteServers.contains(cachedServer)) {
                    this.favoriteServersList.setSelection(this.favoriteServers.indexOf(cachedServer));
                }
            }
        }
    }

    @Override
    public final void onFavoriteRequestDone(Server serverConfig, boolean inProgress) {
        ExpandableListView expandableListView = recentList;
        if (expandableListView != null && recentAdapter != null) {
            updateFavoriteIcons(expandableListView, serverConfig, inProgress);
        }
        ListView listView = allServersList;
        if (listView != null && allServersAdapter != null) {
            updateFavoriteIcons(listView, serverConfig, inProgress);
        }
        ListView listView2 = favoriteServersList;
        if (listView2 != null && favoriteAdapter != null) {
            updateFavoriteIcons(listView2, serverConfig, inProgress);
        }
    }

    public final void buildGroups() {
        LoginSync loginSyncResponse = FVNetClient.mResponseApiLoginSync;
        this.categories.clear();
        this.groupSections.clear();
        PersistedIdList recentProvider = AppSettings.recentServerIds;
        if (recentProvider != null) {
            // When the resolved list is empty, groupSections stays empty after the clear above.
            this.recentServers = recentProvider.resolve(loginSyncResponse);
            if (!this.recentServers.isEmpty()) {
                String title = getString(R.string.text_server_group_title_recently_used);
                ArrayList servers = this.recentServers;
                ItemGroup serverGroup = new ItemGroup(0, title, servers);
                this.groupSections.append(0, serverGroup);
            }
        }
        // Copies the login sync response's servers field into the shared categories list.
        this.categories.addAll(loginSyncResponse.servers);
    }

    @Override
    public final void onClick(View view) {
        // Only the search layout is registered with this listener. A click logs the event and
        // navigates to the search screen.
        if (view.getId() == R.id.layoutSearch) {
            Analytics.instance.logEvent("Click_Search", null);
            NavHostFragment.findNavController(this).navigate(R.id.action_serversLevelOneFragment_to_searchServersFragment);
        }
    }
}
