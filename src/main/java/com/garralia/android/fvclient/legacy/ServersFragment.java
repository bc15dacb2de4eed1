/*
 * Lists the servers of one category passed in the "cat" navigation argument. onCreateView looks up
 * each of the category's server ids in the login sync cache and skips unknown ids. It sorts the
 * result and binds it to a ListView under the category name. onStart hands the list to
 * pingNewServers. The refresh menu item pings the list again at most once every 60 seconds and
 * reports the outcome in a single reused Toast. Ping reports and favourite results go to the base
 * class helpers once the list and adapter exist.
 */
package com.garralia.android.fvclient.legacy;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvclient.fragment.main.ServersFragmentArgs;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVPingManager;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.items.Server;
import servers.adapters.ServersAdapter;
import unnamed.Analytics;
import unnamed.ScrollListener;

public class ServersFragment extends BaseServersFragment {
    public View rootView;
    public Toolbar toolbar;
    public TextView titleView;
    public ListView serverListView;
    public FVModelCategory category;
    /**
     * Final and shared with the adapter. It is cleared and refilled in place each time the view is
     * created, so recreating the view does not duplicate rows.
     */
    public final ArrayList serverList = new ArrayList();
    public ServersAdapter adapter;
    public Toast toast;
    /**
     * The elapsedRealtime value, in milliseconds, of the last accepted refresh. Because it starts
     * at 0, the first tap is accepted once the device has been up at least 60 seconds.
     */
    public long lastRefreshTime;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_servers, viewGroup, false);
        this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        this.titleView = (TextView) rootView.findViewById(R.id.toolbarTitle);
        this.serverListView = (ListView) rootView.findViewById(R.id.listServers);
        setupToolbar(this.toolbar);
        refreshMenu();

        Bundle arguments = getArguments();
        this.serverList.clear();
        if (arguments != null) {
            // Reads the required navigation argument "cat"
            this.category = ServersFragmentArgs.fromBundle(arguments).getCat();
            List<String> mServerIds = this.category.mServerIds;
            if (mServerIds != null) {
                // Ids missing from the cache are skipped. An id that appears twice adds its server
                // once per occurrence.
                for (String id : mServerIds) {
                    Server cachedServer = FVNetClient.mResponseApiLoginSync.getCachedServer(id);
                    if (cachedServer != null) {
                        this.serverList.add(cachedServer);
                    }
                }
            }
        }
        if (this.serverList.size() > 0) {
            // Collections.sort needs Server to be Comparable, and throws ClassCastException
            // otherwise.
            Collections.sort(this.serverList);
        }
        // Without arguments no category is set, so the title falls back to the app string.
        this.titleView.setText(this.category == null ? getString(R.string.app) : this.category.mName);
        this.adapter = new ServersAdapter(this, this.serverList);
        this.serverListView.setItemsCanFocus(true);
        this.serverListView.setAdapter(this.adapter);
        this.serverListView.setOnScrollListener(new ScrollListener(5, this));
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen.
        pingNewServers(this.serverList);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_refresh) {
            // Returning false leaves other menu items to other handlers.
            return false;
        }
        // The analytics event is logged with null parameters when no category was given.
        HashMap hashMap = null;
        if (this.category != null) {
            hashMap = new HashMap();
            hashMap.put("regionCode", this.category.mCode);
        }
        Analytics.instance.logEvent("Click_RefreshPing", hashMap);
        String message;

        // Pings may be refreshed at most once per minute
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Integer division truncates. For example, a last refresh at 100000 ms and a tap at 130500
        // ms gives 30 seconds, and the countdown shows 60 - 30 = 30.
        long elapsedSeconds = (elapsedRealtime - this.lastRefreshTime) / 1000;
        if (elapsedSeconds >= 60) {
            // The time is stored only when a refresh is accepted, so early taps do not restart the
            // countdown.
            this.lastRefreshTime = elapsedRealtime;
            FVPingManager.Instance().pingServers(this.serverList, FVPingManager.OUTDATE_SECONDS);
            message = getString(R.string.prompt_servers_refreshed);
        } else {
            Object[] formatArgs = new Object[1];
            formatArgs[0] = 60 - elapsedSeconds;
            message = getString(R.string.prompt_servers_refreshed_countdown, formatArgs);
        }

        // One Toast is reused so repeated taps replace its text instead of stacking toasts.
        if (this.toast == null) {
            this.toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(message);
        }
        this.toast.show();
        return true;
    }

    // Configures the immersive status bar for this screen
    @Override
    public final void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarColor(R.color.colorWhite);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.statusBarView(rootView.findViewById(R.id.statusBarView));
        immersionBar.init();
    }

    @Override
    public final void onReportsChanged(Map map) {
        ListView listView = this.serverListView;
        // Both are null until onCreateView has run, so reports that arrive earlier are ignored.
        if (listView != null && this.adapter != null) {
            updatePingViews(listView, map);
        }
    }

    @Override
    public final void onFavoriteRequestDone(Server serverConfig, boolean inProgress) {
        ListView listView = this.serverListView;
        if (listView != null && this.adapter != null) {
            updateFavoriteIcons(listView, serverConfig, inProgress);
        }
    }
}
