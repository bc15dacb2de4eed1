/*
 * Builds the first-level servers screen: a toolbar with a search entry and a two-page tab pager,
 * where page one lists all servers under a header holding an expandable recently-used group and
 * page two lists favorites. onCreateView finds the views and calls setupViews, which calls
 * setupTabs, which in turn calls setupLists and setupServers once the views each of them needs
 * have been found. List contents come from FVNetClient.mResponseApiLoginSync and the id lists in
 * AppSettings, and reloadRecentGroups, onServersChanged and onPageHidden refill the lists the
 * adapters hold. requestFavoriteServers refreshes favorite ids from the web, an optional thread
 * started in onResume and ended in onStop redraws ping views, and onDestroy cancels the pending
 * request and timers.
 */
package com.garralia.android.fvclient.fragment.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.adapter.ServersViewPagerAdapter;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvcore.FVNetClient;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;

import servers.adapters.LevelOneAdapter;
import servers.adapters.ServersAdapter;
import servers.adapters.ServersExpandableAdapter;
import unnamed.Analytics;
import app.config.AppConfig;
import app.config.SettingsHolder;
import app.items.ItemGroup;
import app.items.LoginSync;
import app.items.Server;
import app.settings.AppSettings;
import app.settings.PersistedIdList;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.RouteHintPopup;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersLevelOneFragment extends BaseServersFragment
    implements View.OnClickListener
{
    private View rootView;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private View searchLayout;
    private ViewPager viewPager;
    private TextView suspensionBar;
    private ExpandableListView recentListView;
    private ListView allListView;
    private ListView favoriteListView;
    private ServersExpandableAdapter recentAdapter;
    private LevelOneAdapter allAdapter;
    private ServersAdapter favoriteAdapter;
    private View favoriteEmptyTip;
    /**
     * Holds at most one group, under key 0, and only when the recent list is non-empty;
     * recentAdapter reads this same object, so it is cleared and refilled in place.
     */
    private SparseArray recentGroups = new SparseArray();
    /**
     * Replaced by reloadRecentGroups with the freshly resolved list; whether it is empty decides
     * if setupTabs expands group 0.
     */
    private List recentServers = new ArrayList();
    /**
     * The same list object is given to allAdapter, so reloadRecentGroups clears and refills it
     * instead of replacing it, and a notifyDataSetChanged then shows the change.
     */
    private List allServers = new ArrayList();
    /**
     * Shared with favoriteAdapter and changed in place by onServersChanged and onPageHidden.
     */
    private List favoriteServers = new ArrayList();
    /**
     * Id of the favorites request in flight, or 0 when none is pending; it blocks a second request
     * and is the id onDestroy cancels.
     */
    private int favoriteRequestId;
    /**
     * Non-null only between an onResume that started it and the next onStop.
     */
    private Thread refreshThread;

    /**
     * Cancels every Timer in the timers list this class inherits and empties the list, so none
     * fires after the fragment is destroyed.
     */
    private void cancelTimers() {
        Iterator iterator = this.timers.iterator();
        while (iterator.hasNext()) {
            ((Timer) iterator.next()).cancel();
        }
        this.timers.clear();
    }

    // Lazily resolves the view of the first row in the all-servers list.
    private LevelOneAdapter.PositionView getFirstItemHolder() {
        LevelOneAdapter.PositionView firstHolder = allAdapter.positionTracker;
        if (firstHolder.view == null) {
            // The found child is cached on the adapter's tracker, so later calls return it without
            // looking again; while the list has no attached child it stays null and the lookup is
            // retried next time.
            firstHolder.view = allListView.getChildAt(0);
        }
        return firstHolder;
    }

    /**
     * Needs allListView and suspensionBar, which setupTabs finds first. The recently-used
     * expandable list lives inside a header view added to the all-servers list, so both scroll as
     * one list.
     */
    private void setupLists() {
        // Fills recentGroups and allServers before the adapters below are built on them.
        reloadRecentGroups();

        View headerView = getLayoutInflater().inflate(
                AppResources.layout.view_servers_header,
                null
            );

        recentListView =
            headerView.findViewById(AppResources.id.listViewRecently);

        recentAdapter = new ServersExpandableAdapter(
                this,
                recentGroups,
                recentListView
            );

        recentListView.setItemsCanFocus(true);

        recentListView.setAdapter(recentAdapter);

        allListView.addHeaderView(headerView);
        allAdapter = new LevelOneAdapter(
            this,
            allServers,
            allListView
        );

        allAdapter.attachStickyHeader(suspensionBar);

        allListView.setItemsCanFocus(true);

        allListView.setAdapter(allAdapter);

        // For the tutorial, scroll to the first row once laid out, then show the two hints one after another.
        allListView.addOnLayoutChangeListener(
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom
                ) {
                    // Removed at once so the tutorial check runs on the first layout only.
                    allListView.removeOnLayoutChangeListener(this);

                    Bundle args = getArguments();

                    // No arguments, or showTutorial false (also what fromBundle gives when the key
                    // is absent), means no hints are shown.
                    if ((args == null)
                        || !ServersLevelOneFragmentArgs
                            .fromBundle(args)
                            .getShowTutorial()) {
                        return;
                    }

                    // Posted so the row lookup runs after the current layout pass has attached
                    // child views.
                    allListView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                LevelOneAdapter.PositionView
                                        firstHolder = getFirstItemHolder();

                                // With no attached row there is nothing to point at, so the
                                // tutorial is skipped.
                                if (firstHolder.view == null) {
                                    return;
                                }

                                int firstPosition = firstHolder.position;

                                // Scrolling changes the layout, so the hints wait for the next
                                // layout change below before reading views from the row.
                                allListView.setSelection(firstPosition);

                                allListView.addOnLayoutChangeListener(
                                    new View.OnLayoutChangeListener() {
                                        @Override
                                        public void onLayoutChange(
                                            View v,
                                            int left,
                                            int top,
                                            int right,
                                            int bottom,
                                            int oldLeft,
                                            int oldTop,
                                            int oldRight,
                                            int oldBottom
                                        ) {
                                            allListView.removeOnLayoutChangeListener(
                                                this
                                            );

                                            View firstView = firstHolder.view;

                                            View randomConnection =
                                                firstView.findViewById(
                                                    R.
                                                        id.
                                                        layoutRandomConnection
                                                );

                                            // The overlay comes from the hosting activity; without
                                            // one the hints are skipped.
                                            RouteHintPopup routeHint =
                                                activity.tutorialOverlay;

                                            if (routeHint == null) {
                                                return;
                                            }

                                            // The second step points at the row's
                                            // random-connection view; its onNext shows the third
                                            // step on the row's next-level image, and that step's
                                            // onNext dismisses the overlay.
                                            routeHint.showSecondStep(
                                                randomConnection,
                                                new RouteHintPopup
                                                    .RouteHintCallback() {
                                                    @Override
                                                    public void onNext() {
                                                        View nextLevel =
                                                            firstHolder.view.
                                                                findViewById(
                                                                    R
                                                                        .id.
                                                                        imageNextLevel
                                                                );

                                                        routeHint.showThirdStep(
                                                            nextLevel,
                                                            new RouteHintPopup
                                                                .RouteHintCallback() {
                                                            @Override
                                                            public void onNext() {
                                                                routeHint
                                                                    .dismiss();
                                                            }
                                                        }
                                                        );
                                                    }
                                                }
                                            );
                                        }
                                    }
                                );
                            }
                        }
                    );
                }
            }
            );
    }

    /**
     * Fills the favorites page from the stored ids first, then asks the server for the current
     * favorites only when useCount equals 1.
     */
    private void setupServers() {
        onServersChanged();

        if (FVNetClient.mResponseApiLoginSync.useCount == 1) {
            requestFavoriteServers();
        }
    }

    /**
     * Order matters here: allListView and suspensionBar must be found before setupLists, and
     * favoriteListView before setupServers, because onServersChanged does nothing while
     * favoriteListView is null.
     */
    private void setupTabs() {
        View allServersList = View.inflate(
                activity,
                AppResources.layout.layout_all_servers_list,
                null
            );

        allListView = allServersList.findViewById(AppResources.id.listViewAll);

        suspensionBar =
            allServersList.findViewById(AppResources.id.textSuspensionBar);

        setupLists();

        View favoriteServersList = View.inflate(
                activity,
                AppResources.layout.layout_favorite_servers_list,
                null
            );

        favoriteEmptyTip =
            favoriteServersList
                .findViewById(AppResources.id.layoutFavoriteServerEmptyTip);

        favoriteListView =
            favoriteServersList.findViewById(AppResources.id.listViewFavorite);

        setupServers();

        // Page 0 is the all-servers list and page 1 the favorites list, which the tab listener's
        // position check relies on.
        viewPager.setAdapter(
            new ServersViewPagerAdapter(allServersList, favoriteServersList)
        );

        tabLayout.setupWithViewPager(viewPager);

        // The cast assumes the TabLayout's first child is the LinearLayout strip holding the tab
        // views; dividers are drawn only between tabs.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);

        tabStrip
            .setDividerPadding(
                getResources()
                        .getDimensionPixelSize(AppResources.dimen.px30)
            );

        tabStrip
            .setDividerDrawable(
                ContextCompat
                    .getDrawable(
                        activity,
                        AppResources.drawable.shape_servers_tablayout_divider_vertical
                    )
            );

        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Two tabs, one per pager page.
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab == null) {
                continue;
            }

            tab.setCustomView(AppResources.layout.view_tablayout_tab_text);

            // The first tab starts selected without any animation, so its view is set straight to
            // the selected size, 4/3 (about 1.33) of normal.
            if (i == 0) {
                View tabView = tab.getCustomView();
                tabView.setScaleX(4.0f / 3);
                tabView.setScaleY(4.0f / 3);
            }
        }

        tabLayout
            .addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        View tabView = tab.getCustomView();

                        // Grows the newly selected tab from 1 to 4/3 over 200 ms; onTabUnselected
                        // runs the reverse, so only the selected tab stays enlarged.
                        AnimatorSet set = new AnimatorSet();

                        set
                            .playTogether(
                                ObjectAnimator
                                    .ofFloat(
                                        tabView,
                                        "scaleX",
                                        1.0f,
                                        4.0f / 3
                                    )
                                    .setDuration(200),
                                ObjectAnimator
                                    .ofFloat(tabView, "scaleY", 1.0f, 4.0f / 3)
                                    .setDuration(200)
                            );

                        set.start();

                        // Switching to the favorites page (position 1) pings the favorite servers
                        // through the inherited pingNewServers.
                        if (tab.getPosition() == 1) {
                            pingNewServers(favoriteServers);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        View tabView = tab.getCustomView();

                        AnimatorSet set = new AnimatorSet();

                        set
                            .playTogether(
                                ObjectAnimator
                                    .ofFloat(
                                        tabView,
                                        "scaleX",
                                        4.0f / 3,
                                        1.0f
                                    )
                                    .setDuration(200),
                                ObjectAnimator
                                    .ofFloat(tabView, "scaleY", 4.0f / 3, 1.0f)
                                    .setDuration(200)
                            );

                        set.start();
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {}

                }
            );

        // Group 0 exists only when recentServers is non-empty, so otherwise there is no group to
        // expand.
        if (!recentServers.isEmpty()) {
            recentListView.expandGroup(0);
        }
    }

    private void setupViews() {
        // The toolbar and menu are set up before the tabs, which build every list.
        setupToolbar(toolbar);

        refreshMenu();

        searchLayout.setOnClickListener(this);

        setupTabs();
    }

    /**
     * Rebuilds the lists the adapters hold: allServers and recentGroups are cleared and refilled
     * in place, the recent group is added under key 0 only when the resolved recent list has
     * entries, and allServers receives every server in the login sync data. Callers must notify
     * the adapters afterwards.
     */
    private void reloadRecentGroups() {
        LoginSync syncData = FVNetClient.mResponseApiLoginSync;

        allServers.clear();
        recentGroups.clear();

        PersistedIdList recentServerIds = AppSettings.recentServerIds;

        if (recentServerIds != null) {
            recentServers = recentServerIds.resolve(syncData);

            if (!recentServers.isEmpty()) {
                ItemGroup recentGroup = new ItemGroup(
                        0,
                        getString(
                            R.string.
                                text_server_group_title_recently_used
                        ),
                        recentServers
                    );

                recentGroups.append(0, recentGroup);
            }
        }

        allServers.addAll(syncData.servers);
    }

    private void requestFavoriteServers() {
        // A nonzero id means a request is still pending, so a repeat call is dropped instead of
        // sending a second one.
        if (favoriteRequestId != 0) {
            Logger.debug("Ignore Load Favorite Servers request");
            return;
        }

        // Copies the shared AppConfig.params and adds the login token, the user name and the
        // favorite-list command to form the query sent to /client.php.
        CommonUtils.ParamMap params =
            CommonUtils
                .newParamMapFrom(AppConfig.params)
                .add(
                    "_client_login",
                    FVNetClient.mResponseApiLoginSync.loginToken
                )
                .add(
                    "username",
                    FVNetClient.mResponseApiLoginSync.userName
                )
                .add("cmd", "ClientApiUser/UserVpnServerFavoriteList");

        favoriteRequestId =
            FVNetClient
                .Instance()
                .appHttpRequestParams(
                    "/client.php",
                    CommonUtils.buildQueryString(params),
                    new FVNetClient.ProgressCallback() {
                        @Override
                        public void onNetClientProgress(
                            FVNetClient.ResponseInfo responseInfo
                        ) {
                            // The id is cleared only when this response belongs to the recorded
                            // request, which lets requestFavoriteServers run again.
                            boolean isThis =
                                responseInfo.isRequest(favoriteRequestId);

                            if (isThis) {
                                favoriteRequestId = 0;
                            }

                            JSONObject rootJson =
                                CommonUtils
                                    .parseJsonObject(
                                        responseInfo.getResponseString()
                                    );

                            // Every failure path (request not succeeded, body not JSON, Result not
                            // "Success", no Data array) leaves the stored favorite ids untouched
                            // but still refreshes the lists and ping views from what is stored.
                            if (!responseInfo.isOverSucceeded()
                                || (rootJson == null)) {
                                // Canceled requests, such as the one onDestroy cancels, are not
                                // logged as errors.
                                if (
                                    responseInfo.overError
                                        !=
                                        FVNetClient.OverError.Canceled
                                ) {
                                    Logger.error("loadFavoriteServersFromWeb failed");
                                }

                                onServersChanged();

                                onReportsChanged(null);

                                return;
                            }

                            if (
                                !StringUtils
                                    .equals2(
                                        rootJson.optString("Result"),
                                        "Success"
                                    )
                            ) {
                                Logger
                                    .error(
                                        "loadFavoriteServersFromWeb result failed"
                                    );

                                onServersChanged();

                                onReportsChanged(null);

                                return;
                            }

                            JSONArray rootArray = rootJson.optJSONArray("Data");

                            if (rootArray == null) {
                                onServersChanged();

                                onReportsChanged(null);

                                return;
                            }

                            // The stored ids are replaced, not merged: cleared, then refilled with
                            // each non-empty string in Data, so ["12", "", "7"] stores 12 and 7.
                            AppSettings.favoriteServerIds.clear();

                            for (int count = 0; count < rootArray.length();
                                count += 1) {
                                String favoriteId = rootArray.optString(count);

                                if (StringUtils.isNotEmpty(favoriteId)) {
                                    AppSettings.favoriteServerIds.append(
                                        favoriteId
                                    );
                                }
                            }

                            // Rebuilds the favorites page from the new ids, then refreshes the
                            // ping views.
                            onServersChanged();

                            onReportsChanged(null);
                        }

                    }
                );
    }

    /**
     * Updates the favorite icon for the server in each of the three lists that is already built; a
     * list or adapter still null is skipped.
     */
    @Override
    public void onFavoriteRequestDone(Server server, boolean inProgress) {
        if ((recentListView != null) && (recentAdapter != null)) {
            updateFavoriteIcons(recentListView, server, inProgress);
        }

        if ((allListView != null) && (allAdapter != null)) {
            updateFavoriteIcons(allListView, server, inProgress);
        }

        if ((favoriteListView != null) && (favoriteAdapter != null)) {
            updateFavoriteIcons(favoriteListView, server, inProgress);
        }
    }

    /**
     * A category opens the level-two screen only when it has at least two child categories and
     * mSize above 10; otherwise it goes straight to the server list. For example 3 children with
     * mSize 12 give level two, while 3 children with mSize 10, or 1 child with mSize 50, give the
     * server list.
     */
    public void openCategory(FVModelCategory category) {
        if (
            (category.mChildCategories.size() >= 2)
                && (category.mSize > 10)
        ) {
            NavHostFragment.findNavController(this)
                .navigate(
                    ServersLevelOneFragmentDirections
                        .toServersLevelTwoFragment(category)
                );
        } else {
            NavHostFragment.findNavController(this)
                .navigate(
                    ServersLevelOneFragmentDirections
                        .toServersFragment(category)
                );
        }
    }

    @Override
    public void initImmersionBar() {
        // Reads the status bar view from rootView, so this works only after onCreateView has run.
        ImmersionBar
            .with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .navigationBarColor(AppResources.color.colorWhite)
            .navigationBarDarkIcon(true)
            .statusBarView(rootView.findViewById(AppResources.id.statusBarView))
            .init();
    }

    @Override
    public void onReportsChanged(Map reports) {
        if ((recentListView != null) && (recentAdapter != null)) {
            updatePingViews(recentListView, reports);
        }

        if ((allListView != null) && (allAdapter != null)) {
            updatePingViews(allListView, reports);
        }

        if ((favoriteListView != null) && (favoriteAdapter != null)) {
            updatePingViews(favoriteListView, reports);
        }
    }

    @Override
    public void onClick(View v) {
        // The search layout is the only view given this listener.
        if (v.getId() != AppResources.id.layoutSearch) {
            return;
        }

        Analytics.instance.logEvent("Click_Search", null);

        NavHostFragment.findNavController(this).navigate(AppResources.id.action_serversLevelOneFragment_to_searchServersFragment);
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
        // The views are found before setupViews, which uses every one of them.
        rootView =
            inflater
                .inflate(
                    AppResources.layout.fragment_servers_level_one,
                    container,
                    false
                );

        toolbar = rootView.findViewById(AppResources.id.toolbar);
        tabLayout = rootView.findViewById(AppResources.id.serversTabLayout);
        searchLayout = rootView.findViewById(AppResources.id.layoutSearch);
        viewPager = rootView.findViewById(AppResources.id.serversViewPager);

        setupViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending favorites request by its id before the timers are stopped and the
        // base class is destroyed.
        FVNetClient.Instance().httpRequestCancel(favoriteRequestId);

        cancelTimers();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the setting is on, redraws the ping views every 100 ms from one thread, which
        // onStop ends.
        if (SettingsHolder.settings.autoRefresh && refreshThread == null) {
            refreshThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            // Views may only be touched on the main thread, so each redraw is
                            // posted through allListView.
                            allListView.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        onReportsChanged(null);
                                    }
                                }
                            );

                            // An interrupt during the sleep ends the loop here; one arriving
                            // between sleeps is caught by the loop condition.
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignored) {
                                return;
                            }
                        }
                    }

                }
            );

            refreshThread.start();
        }
    }

    @Override
    public void onStop() {
        if (refreshThread != null) {
            // Cleared after interrupting so the next onResume can start a fresh thread.
            refreshThread.interrupt();
            refreshThread = null;
        }

        super.onStop();
    }

    /**
     * Brings every list up to date with the stored data: the recent and all-servers lists are
     * rebuilt in place, their adapters notified, and favorites re-resolved from the stored ids.
     * The null checks cover views and adapters not built yet.
     */
    @Override
    public void onPageHidden() {
        reloadRecentGroups();

        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }

        if (allAdapter != null) {
            allAdapter.notifyDataSetChanged();
        }

        if ((favoriteServers != null) && (favoriteAdapter != null)) {
            favoriteServers.clear();
            favoriteServers
                .addAll(
                    AppSettings
                        .favoriteServerIds
                        .resolve(FVNetClient.mResponseApiLoginSync)
                );

            favoriteAdapter.notifyDataSetChanged();
            showFavoritesOrEmptyTip();
        }
    }

    /**
     * Shows the empty tip instead of the list when there are no favorites, and the list otherwise.
     */
    private void showFavoritesOrEmptyTip() {
        if (favoriteServers.isEmpty()) {
            favoriteEmptyTip.setVisibility(View.VISIBLE);
            favoriteListView.setVisibility(View.GONE);
        } else {
            favoriteEmptyTip.setVisibility(View.GONE);
            favoriteListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onServersChanged() {
        // Returns until setupTabs has found the favorites list view, which is why setupServers
        // must run after that lookup.
        if (favoriteListView == null) {
            return;
        }

        favoriteServers.clear();

        PersistedIdList favoriteIds = AppSettings.favoriteServerIds;

        if (favoriteIds != null) {
            favoriteServers
                .addAll(
                    favoriteIds.resolve(FVNetClient.mResponseApiLoginSync)
                );
        }

        // A new adapter is built and attached on each call, over the same favoriteServers list.
        favoriteAdapter = new ServersAdapter(
                this,
                favoriteServers
            );

        favoriteListView.setItemsCanFocus(true);

        favoriteListView.setAdapter(favoriteAdapter);

        showFavoritesOrEmptyTip();

        // With a selected server that is among the favorites, the list scrolls to it; if it is the
        // fourth favorite, setSelection(3) is called.
        if (StringUtils.isEmpty(AppSettings.selectedServerId)) {
            return;
        }

        Server server =
            FVNetClient
                .mResponseApiLoginSync
                .getCachedServer(AppSettings.selectedServerId);

        if (favoriteServers.contains(server)) {
            favoriteListView.setSelection(favoriteServers.indexOf(server));
        }
    }

}
