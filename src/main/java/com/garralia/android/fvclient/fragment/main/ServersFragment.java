/*
 * Shows the servers of one category as a list, built in onCreateView from the category in the
 * fragment arguments and the login response's server cache, then sorted by Server's natural order.
 * Pings go out for the whole list on start and, whenever scrolling stops, for rows from the first
 * visible one to the end. Ping results and favorite changes come back through callbacks that
 * update rows only once the list view and adapter exist. The refresh menu item logs an analytics
 * event and re-pings at most once per 60 seconds; otherwise it shows the remaining wait in a
 * reused toast.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVPingManager;
import com.gyf.immersionbar.ImmersionBar;

import app.items.Server;
import unnamed.Analytics;
import servers.adapters.ServersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServersFragment extends BaseServersFragment {

    // 当前分类
    public FVModelCategory category;

    private View rootView;
    private Toolbar toolbar;
    private ListView serverListView;
    private TextView titleView;
    private ServersAdapter serverAdapter;
    /**
     * Starts at 0, so the first refresh always passes the 60-second check.
     */
    private long lastRefreshTime;
    /**
     * Reused so repeated taps change one toast's text instead of stacking new toasts.
     */
    private Toast toast;

    /**
     * The adapter, the scroll listener, refresh and onStart all work on this same list instance.
     */
    public List<Server> servers = new ArrayList<>();

    private void initServerList() {
        // 设置Toolbar
        setupToolbar(toolbar);
        // 初始化标题栏
        refreshMenu();

        // 获取参数
        Bundle args = getArguments();
        // Cleared first because onCreateView can run again when the view is recreated, and the old
        // entries would otherwise be duplicated.
        servers.clear();
        if (args != null) {
            category = ServersFragmentArgs.fromBundle(args).getCat();
            List<String> ids = category.mServerIds;

            if (ids != null) {
                Server server;
                for (String serverId : ids) {
                    // Ids with no cached server are skipped, so the list can be shorter than
                    // mServerIds.
                    server = FVNetClient.mResponseApiLoginSync.getCachedServer(serverId);
                    if (server != null) {
                        servers.add(server);
                    }
                }
            }
        }

        // 默认排序
        if (servers.size() > 0) {
            // Uses Server's compareTo.
            Collections.sort(servers);
        }

        // 标题
        titleView.setText(category == null ? getString(R.string.app) : category.mName);
        // 适配器
        serverAdapter = new ServersAdapter(this, servers);

        serverListView.setItemsCanFocus(true);
        serverListView.setAdapter(serverAdapter);
        serverListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 滚动停止后，检查是否有未 PING 过的
                    List<Server> serverList = servers.subList(serverListView.getFirstVisiblePosition(),
                            servers.size());
                    pingNewServers(serverList);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void refreshServers() {
        long currentTime = System.currentTimeMillis();
        // Integer division truncates: a refresh 45.9 s after the last one gives 45, so the toast
        // reports 15 seconds left.
        long timeDiff = (currentTime - lastRefreshTime) / 1000; // 秒

        String toastMsg;
        if (timeDiff >= 60) {
            lastRefreshTime = currentTime;
            FVPingManager.Instance().pingServers(servers, FVPingManager.OUTDATE_SECONDS);
            toastMsg = getString(R.string.prompt_servers_refreshed);
        } else {
            toastMsg = getString(R.string.prompt_servers_refreshed_countdown, 60 - timeDiff);
        }

        if (toast == null) {
            toast = Toast.makeText(
                    getContext(),
                    toastMsg,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastMsg);
        }
        toast.show();
    }

    @Override
    public void onFavoriteRequestDone(Server server, boolean inProgress) {
        // Guards against callbacks that arrive before onCreateView has built the list and adapter.
        if (serverListView != null && serverAdapter != null) {
            updateFavoriteIcons(serverListView, server, inProgress);
        }
    }

    @Override
    public void initImmersionBar() {
        // 沉浸式状态栏
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.colorWhite)
                .navigationBarDarkIcon(true)
                .statusBarView(rootView.findViewById(R.id.statusBarView))
                .init();
    }

    @Override
    public void onReportsChanged(Map newReports) {
        if (serverListView != null && serverAdapter != null) {
            updatePingViews(serverListView, newReports);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be looked up before initServerList, which uses toolbar, titleView and
        // serverListView.
        rootView = inflater.inflate(R.layout.fragment_servers, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        titleView = rootView.findViewById(R.id.toolbarTitle);
        serverListView = rootView.findViewById(R.id.listServers);
        initServerList();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == R.id.menu_refresh) {
            // Stays null when no category was given, so the event is logged without a region code.
            Map<String, String> eventData = null;
            if (category != null) {
                eventData = new HashMap<>();
                eventData.put("regionCode", category.mCode);
            }
            Analytics.instance.logEvent("Click_RefreshPing", eventData);

            refreshServers();
            return true;
        }
        // Menu items other than refresh go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // onStart comes after onCreateView, so servers is already filled here.
        super.onStart();
        // 当前数据的 PING
        pingNewServers(servers);
    }
}
