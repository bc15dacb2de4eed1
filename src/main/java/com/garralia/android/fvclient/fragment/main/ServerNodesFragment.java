/*
 * Shows the servers of one category opened from the groups screen. onCreateView reads the category
 * from the navigation arguments and copies and sorts its servers into serverNodes, which the
 * ServersAdapter reads. It then picks the flag from the category that contains this one and fills
 * the title and count. onResume pings the listed servers. The report, favorite and page-visibility
 * callbacks update ping views, favorite icons and the selected row.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvcore.FVNetClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.items.Server;
import app.settings.AppSettings;
import servers.adapters.ServersAdapter;
import unnamed.GroupAdapter;
import unnamed.NodesClickListener;
import unnamed.RecordClickListener;
import unnamed.ScrollListener;
import app.util.StringUtils;
import unnamed.ActionClickListener;

public class ServerNodesFragment extends BaseServersFragment {
    public static final int DEFAULT_REQUEST = 0;
    public FVModelCategory category;
    public ServersAdapter serverAdapter;
    public Toast toast;
    public long lastRefreshTime;
    public final ArrayList serverNodes = new ArrayList();
    public View rootView;
    public ImageView flagImage;
    public TextView provinceView;
    public TextView titleView;
    public TextView countView;
    public ListView serverListView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_server_nodes, container, false);
        flagImage = rootView.findViewById(R.id.imageFlag);
        provinceView = rootView.findViewById(R.id.textProvince);
        titleView = rootView.findViewById(R.id.toolbarTitle);
        countView = rootView.findViewById(R.id.textServerCount);
        serverListView = rootView.findViewById(R.id.listServers);

        // The view can be created again for the same fragment instance, and serverNodes outlives
        // it, so clearing prevents the servers being added twice.
        serverNodes.clear();
        Bundle args = getArguments();
        if (args != null) {
            // "cat" is required; a missing or null value throws.
            category = ServersFragmentArgs.fromBundle(args).getCat();
            serverNodes.addAll(getCategoryServers(category));
        }

        // Sorts in the elements' natural order, so the server objects must be Comparable.
        Collections.sort(serverNodes);
        if (category != null) {
            // Show the flag of the category that contains this one, if any
            FVModelCategory flagCategory = category;
            List categories = FVNetClient.mResponseApiLoginSync.servers;
            if (!StringUtils.isEmpty(category.mCode) && categories != null) {
                search:
                for (Object o : categories) {
                    FVModelCategory topCategory = (FVModelCategory) o;
                    List<FVModelCategory> children = topCategory.mChildCategories;
                    List<FVModelCategory> candidates = children != null && !children.isEmpty()
                            ? topCategory.mChildCategories : Collections.singletonList(topCategory);
                    for (FVModelCategory candidate : candidates) {
                        List<FVModelCategory> candidateChildren = candidate.mChildCategories;
                        if (candidateChildren == null) {
                            continue;
                        }
                        for (FVModelCategory child : candidateChildren) {
                            if (StringUtils.equals(child.mCode, category.mCode)) {
                                flagCategory = candidate;
                                break search;
                            }
                        }
                    }
                }
            }
            GroupAdapter.bindFlag(flagImage, provinceView, flagCategory);
        }
        // Without a category, the title falls back to the app name and the count stays empty.
        titleView.setText(category == null ? getString(R.string.app) : category.mName);
        String text = "";
        if (category != null) {
            // The count comes from mSize rather than serverNodes.size(), so the two can differ.
            text = "[" + category.mSize + "]";
        }
        countView.setText(text);
        initTitleBar(rootView);

        rootView.findViewById(R.id.buttonSearch).setOnClickListener(new NodesClickListener(this, 0));

        View refreshButton = rootView.findViewById(R.id.buttonRefresh);
        refreshButton.setOnClickListener(new NodesClickListener(this, 1));
        rootView.findViewById(R.id.buttonHelp).setOnClickListener(new RecordClickListener(1));
        // The adapter reads serverNodes directly, so it must be filled and sorted before this
        // point.
        serverAdapter = new ServersAdapter(this, serverNodes);
        serverListView.setItemsCanFocus(true);
        serverListView.setAdapter(serverAdapter);
        serverListView.setOnScrollListener(new ScrollListener(4, this));
        statusFloating = rootView.findViewById(R.id.layoutStatusFloating);
        if (statusFloating != null) {
            statusFloating.setOnActionClick(new ActionClickListener(this, 0));
        }
        View searchButton = rootView.findViewById(R.id.buttonSearch);
        setupStatusAction(serverListView, searchButton, rootView.findViewById(R.id.buttonStatusAction));

        // D-pad down from each toolbar button moves into the server list.
        rootView.findViewById(R.id.buttonHelp).setNextFocusDownId(R.id.listServers);
        rootView.findViewById(R.id.buttonSearch).setNextFocusDownId(R.id.listServers);
        rootView.findViewById(R.id.buttonRefresh).setNextFocusDownId(R.id.listServers);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Pings on every resume, so returning to this screen refreshes the results.
        pingNewServers(serverNodes);
    }

    @Override
    public final void onReportsChanged(Map statusMap) {
        if (serverListView != null && serverAdapter != null) {
            updatePingViews(serverListView, statusMap);
        }
    }

    @Override
    public final void onFavoriteRequestDone(Server server, boolean inProgress) {
        if (serverListView != null && serverAdapter != null) {
            updateFavoriteIcons(serverListView, server, inProgress);
        }
    }

    @Override
    public final void onPageVisible() {
        refreshStatus();
        if (serverListView != null && serverAdapter != null) {
            // Selection follows AppSettings.selectedServerId.
            selectPosition(serverListView, serverAdapter.findPosition(AppSettings.selectedServerId));
        }
    }
}
