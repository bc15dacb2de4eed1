package com.garralia.android.fvclient.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.MineFragment;
import com.garralia.android.fvclient.fragment.main.TabFragment;
import com.garralia.android.fvclient.legacy.SearchServersFragment;
import com.garralia.android.fvclient.legacy.ServersFragment;
import com.garralia.android.fvclient.legacy.ServersLevelOneFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import app.settings.AppSettings;

/**
 * The legacy server screens chosen by the Mine tab's switch: all locations with the recent
 * group and a favorites tab, search, a location's servers with favorites, and the automatic
 * match, which goes back to Home to connect the server it picks.
 */
public class LegacyServersTest extends ServerScreens {
    @Test
    public void theMineSwitchLeadsToTheLegacyServerPages() {
        openMain();
        AppSettings.recentServerIds.append("s1");
        addFavoriteOnServer("s3");
        TabFragment tabs = current();
        tabs.bottomNav.setSelectedItemId(R.id.mineFragment);
        shadowOf(Looper.getMainLooper()).idle();
        ((MineFragment) tabs.getCurrentFragment()).rootView.findViewById(R.id.buttonToggleServerUi).performClick();
        ServersLevelOneFragment levelOne = openFromHome();

        // Rows: japan, osaka, tokyo, united states, los angeles.
        assertEquals(5, levelOne.allServersAdapter.getCount());
        assertEquals("japan", levelOne.allServersAdapter.getItem(0));
        assertEquals(Collections.singletonList("Tokyo #1"), titles(levelOne.recentAdapter.getGroup(0).items));
        // The favorites come from the server.
        waitFor(() -> titles(levelOne.favoriteAdapter).equals(Collections.singletonList("Los Angeles #1")));
        assertEquals(View.GONE, levelOne.favoriteEmptyTip.getVisibility());

        levelOne.searchLayout.performClick();
        SearchServersFragment search = current();
        search.keywordInput.setText("osaka");
        waitFor(() -> titles(search.searchAdapter).equals(Collections.singletonList("Osaka #1")));
        assertEquals(View.VISIBLE, search.searchResultLayout.getVisibility());
        back();

        row(levelOne.allServersAdapter, 2, levelOne.allServersList).findViewById(R.id.imageNextLevel).performClick();
        ServersFragment servers = current();
        assertEquals("tokyo", servers.titleView.getText().toString());
        assertEquals(Collections.singletonList("Tokyo #1"), titles(servers.adapter));
        row(servers.adapter, 0, servers.serverListView).findViewById(R.id.buttonServerFavorite).performClick();
        waitFor(() -> AppSettings.favoriteServerIds.contains("s1"));
        assertEquals(Arrays.asList("s3", "s1"), server.favorites(ACCOUNT));
        back();

        // The match in Los Angeles picks Los Angeles #1.
        row(levelOne.allServersAdapter, 4, levelOne.allServersList).findViewById(R.id.layoutRandomConnection).performClick();
        waitFor(() -> "s3".equals(AppSettings.selectedServerId));
        assertTrue(homeConnects());
    }
}
