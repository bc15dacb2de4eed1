/*
 * Dispatches a click by the fragment's type and the kind number. The current search screen gets
 * keyword clearing, history wiping and re-pinging of its result rows; any other fragment is
 * handled as the legacy search screen.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvclient.fragment.main.SearchServersFragment;
import com.garralia.android.fvcore.FVPingManager;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;

/**
 * Buttons of the search screens. On the search screen: 0 clears the keyword, 1 clears the search
 * history, 2 pings the listed results again. On the legacy search screen: 0 clears the keyword
 * and 1 cancels the search.
 */
public class SearchClickListener implements View.OnClickListener {
    private final BaseServersFragment fragment;
    private final int kind;

    public SearchClickListener(BaseServersFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Any fragment that is not the current search type is cast to the legacy one below, so
        // only these two types may be passed in.
        if (fragment instanceof SearchServersFragment) {
            SearchServersFragment search = (SearchServersFragment) fragment;
            switch (kind) {
                case 0:
                    search.keywordInput.setText("");
                    break;
                case 1:
                    // The in-memory list and the stored "SearchHistory" entry are both cleared,
                    // and the history layout is hidden rather than refilled.
                    AppSettings.searchHistory = new ArrayList();
                    AppSettings.removeSetting("SearchHistory");
                    search.searchHistoryLayout.setVisibility(View.GONE);
                    break;
                case 2: {
                    Analytics.instance.logEvent("Click_RefreshPing", null);
                    List servers = new ArrayList();
                    // Copies the rows the adapter currently reports, so with a keyword filter
                    // applied only the filtered results are pinged.
                    for (int i = 0; i < search.resultAdapter.getCount(); i++) {
                        servers.add(search.resultAdapter.getItem(i));
                    }
                    // Unlike the drawer's refresh button, no one-minute limit applies here, so
                    // every tap pings.
                    FVPingManager.Instance().pingServers(servers, FVPingManager.OUTDATE_SECONDS);
                    Toast.makeText(search.getContext(), R.string.prompt_servers_refreshed, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        } else {
            com.garralia.android.fvclient.legacy.SearchServersFragment search = (com.garralia.android.fvclient.legacy.SearchServersFragment) fragment;
            // Kinds other than 0 and 1 do nothing on the legacy screen; the same holds for kinds
            // other than 0 to 2 above.
            switch (kind) {
                case 0:
                    search.keywordInput.setText("");
                    break;
                case 1:
                    // Cancelling pops the navigation back stack one level, leaving the legacy
                    // search screen.
                    NavHostFragment.findNavController(search).navigateUp();
                    break;
            }
        }
    }
}
