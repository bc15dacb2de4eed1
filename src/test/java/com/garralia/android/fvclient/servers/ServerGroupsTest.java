package com.garralia.android.fvclient.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.SearchServersFragment;
import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvclient.fragment.main.ServerNodesFragment;
import com.garralia.android.fvcore.FVPingManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.settings.AppSettings;
import unnamed.GroupItem;

/**
 * The server choice screens: locations grouped by letter with the recent and favorite
 * servers, the automatic match, search, a location's servers with their ping, favorites, and
 * picking a server, which goes back to Home to connect it.
 */
public class ServerGroupsTest extends ServerScreens {
    @Test
    public void picksAServerThroughGroupsSearchAndALocationsServers() {
        openMain();
        AppSettings.recentServerIds.append("s1");
        addFavoriteOnServer("s3");
        ServerGroupsFragment groups = openFromHome();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < groups.groupAdapter.getCount(); i++) {
            GroupItem item = groups.groupAdapter.getItem(i);
            rows.add(item.type == 0 ? item.letter : item.category.mName);
        }
        // Cities under the first letter of their code: LAX, OSA, TYO.
        assertEquals(Arrays.asList("L", "los angeles", "O", "osaka", "T", "tokyo"), rows);
        assertEquals("[1]", groups.recentCountView.getText().toString());
        // The favorites come from the server.
        waitFor(() -> groups.favoriteCountView.getText().toString().equals("[1]"));
        groups.rootView.findViewById(R.id.layoutTabFavorite).performClick();
        assertEquals(Collections.singletonList("Los Angeles #1"), titles(groups.drawerAdapter));
        groups.drawerDialog.dismiss();

        // Osaka has only a members-only server: the match offers membership.
        row(groups.groupAdapter, categoryRow(groups, "OSA"), groups.groupsListView).findViewById(R.id.layoutRandomConnection).performClick();
        waitFor(() -> latestDialogMessage().equals("This location is for members only"));

        groups.searchLayout.performClick();
        SearchServersFragment search = current();
        // The hot keywords are the mark labels Fast, VIP and Streaming.
        tapChip(search.popularMarksList, 2);
        waitFor(() -> titles(search.resultAdapter).equals(Collections.singletonList("Los Angeles #1")));
        search.keywordInput.setText("osaka");
        waitFor(() -> titles(search.resultAdapter).equals(Collections.singletonList("Osaka #1")));
        assertEquals("Results (1)", search.resultCountText.getText().toString());
        row(search.resultAdapter, 0, search.serversResultList).performClick();
        waitFor(() -> latestDialogMessage().equals("This server is for members only."));
        assertFalse("s2".equals(AppSettings.selectedServerId));

        ServerNodesFragment nodes = openNodes(back(), "LAX");
        assertEquals("los angeles", nodes.titleView.getText().toString());
        // The list pings its servers that have no result yet; the row shows the latency.
        waitFor(() -> FVPingManager.Instance().getReport("s3").pingState == FVPingManager.ReportState_Over);
        View serverRow = row(nodes.serverAdapter, 0, nodes.serverListView);
        assertEquals(FVPingManager.Instance().getReport("s3").pingResult + " ms", text(serverRow, R.id.textServerRowStatusResult));
        serverRow.findViewById(R.id.buttonServerFavorite).performClick();
        waitFor(() -> !AppSettings.favoriteServerIds.contains("s3"));
        assertTrue(server.favorites(ACCOUNT).isEmpty());

        row(nodes.serverAdapter, 0, nodes.serverListView).performClick();
        assertEquals("s3", AppSettings.selectedServerId);
        assertTrue(homeConnects());
    }
}
