package com.garralia.android.fvclient.legacy;

import android.os.Bundle;
import android.os.Parcelable;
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
import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVPingManager;
import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Analytics;
import unnamed.ArgumentErrors;
import unnamed.ServerAdapter;
import unnamed.ServerConfig;
import unnamed.ServerListFragment;
import unnamed.ServerScrollListener;
import unnamed.ServersFragmentArgs;

/**
 * Lists the servers of one category, which is passed as the navigation argument "cat", sorted by
 * their natural order.
 */
public class ServersFragment extends ServerListFragment {
    public View rootView;
    public Toolbar toolbar;
    public TextView titleView;
    public ListView serverListView;
    public FVModelCategory category;
    public final ArrayList serverList = new ArrayList();
    public ServerAdapter adapter;
    public Toast toast;
    public long lastRefreshTime;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_servers, viewGroup, false);
        this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        this.titleView = (TextView) rootView.findViewById(R.id.toolbarTitle);
        this.serverListView = (ListView) rootView.findViewById(R.id.listServers);
        setupToolbar(this.toolbar);
        setupBackButton();

        Bundle arguments = this.g;
        // Without arguments the category stays null: the list is empty and the title falls back to
        // R.string.app.
        if (arguments != null) {
            // Reads the navigation argument "cat"
            ServersFragmentArgs serverListFragmentArgs = new ServersFragmentArgs();
            // The class loader must be set before get() so the bundle can unmarshal
            // FVModelCategory.
            arguments.setClassLoader(ServersFragmentArgs.class.getClassLoader());
            if (arguments.containsKey("cat")) {
                // This checks the declared class, not the value, so it fails for every call
                // whenever FVModelCategory is neither Parcelable nor Serializable.
                if (!Parcelable.class.isAssignableFrom(FVModelCategory.class)
                        && !Serializable.class.isAssignableFrom(FVModelCategory.class)) {
                    throw new UnsupportedOperationException(FVModelCategory.class.getName()
                            .concat(" must implement Parcelable or Serializable or must be an Enum."));
                }
                FVModelCategory cat = (FVModelCategory) arguments.get("cat");
                if (cat != null) {
                    serverListFragmentArgs.arguments.put("cat", cat);
                } else {
                    ArgumentErrors.report("Argument \"cat\" is marked as non-null but was passed a null value.");
                    serverListFragmentArgs = null;
                }
            } else {
                ArgumentErrors.report("Required argument \"cat\" is missing and does not have an android:defaultValue");
                serverListFragmentArgs = null;
            }
            this.category = serverListFragmentArgs.getCategory();
            List<String> mServerIds = this.category.mServerIds;
            // A null id list leaves the list empty. Ids with no cached server are skipped, so the
            // list can be shorter than the id list.
            if (mServerIds != null) {
                for (String id : mServerIds) {
                    ServerConfig cachedServer = FVNetClient.mResponseApiLoginSync.getCachedServer(id);
                    if (cachedServer != null) {
                        this.serverList.add(cachedServer);
                    }
                }
            }
        }
        if (this.serverList.size() > 0) {
            // Collections.sort needs ServerConfig to be Comparable, and throws ClassCastException
            // otherwise.
            Collections.sort(this.serverList);
        }
        this.titleView.setText(this.category == null ? getString(R.string.app) : this.category.mName);
        this.adapter = new ServerAdapter(this, this.serverList);
        this.serverListView.setItemsCanFocus(true);
        this.serverListView.setAdapter(this.adapter);
        this.serverListView.setOnScrollListener(new ServerScrollListener(5, this));
        return rootView;
    }

    @Override
    public final void M() {
        super.M();
        // The refresh runs after the superclass, on the same list the adapter shows.
        refreshServers(this.serverList);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public final boolean I(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_refresh) {
            return false;
        }
        // The analytics event carries a null map when there is no category.
        HashMap hashMap = null;
        if (this.category != null) {
            hashMap = new HashMap();
            hashMap.put("regionCode", this.category.mCode);
        }
        Analytics.instance.logEvent("Click_RefreshPing", hashMap);
        String message;

        // Pings may be refreshed at most once per minute
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Whole seconds, truncated. For example, with the last refresh at 100000 ms and now at
        // 125500 ms, 25 s have elapsed and the countdown shows 35. lastRefreshTime starts at 0, so
        // the first tap refreshes once uptime exceeds 60 s.
        long elapsedSeconds = (elapsedRealtime - this.lastRefreshTime) / 1000;
        if (elapsedSeconds >= 60) {
            // The timestamp moves only on a real refresh, so countdown taps never extend the wait.
            this.lastRefreshTime = elapsedRealtime;
            FVPingManager.Instance().pingServers(this.serverList, 30);
            message = getString(R.string.prompt_servers_refreshed);
        } else {
            Object[] formatArgs = new Object[1];
            formatArgs[0] = 60 - elapsedSeconds;
            message = getFormattedString(formatArgs, R.string.prompt_servers_refreshed_countdown);
        }

        // One Toast is reused so repeated taps replace its text instead of stacking toasts.
        // Duration 0 is Toast.LENGTH_SHORT.
        if (this.toast == null) {
            this.toast = Toast.makeText(k(), message, 0);
        } else {
            this.toast.setText(message);
        }
        this.toast.show();
        // Only menu_refresh is consumed. Any other item returns false so it can be handled
        // elsewhere.
        return true;
    }

    // Configures the immersive status bar for this screen
    @Override
    public final void onFragmentVisible() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.l.a = 0;
        immersionBar.v(false);
        immersionBar.j();
        immersionBar.k();
        immersionBar.w(rootView.findViewById(R.id.statusBarView));
        immersionBar.g();
    }

    @Override
    public final void onMapUpdated(Map map) {
        ListView listView = this.serverListView;
        if (listView != null && this.adapter != null) {
            applyMapToList(listView, map);
        }
    }

    @Override
    public final void updateServerState(ServerConfig serverConfig, boolean flag) {
        ListView listView = this.serverListView;
        if (listView != null && this.adapter != null) {
            applyServerStateToList(listView, serverConfig, flag);
        }
    }
}
