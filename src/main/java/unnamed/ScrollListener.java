package unnamed;

import android.widget.AbsListView;

import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvclient.fragment.main.ServerNodesFragment;
import com.garralia.android.fvclient.legacy.ServersFragment;

import java.util.List;

/**
 * Scroll listener of the server lists. Kinds 4 (a category's servers) and 5 (legacy) ping, once
 * scrolling stops, the servers from the first visible row on that have no result yet. Kinds 2
 * (search) and 1 (legacy search) hide the keyboard when scrolling starts.
 */
public class ScrollListener implements AbsListView.OnScrollListener {
    private final int kind;
    private final BaseServersFragment fragment;

    public ScrollListener(int kind, BaseServersFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (kind) {
            case 1:
            case 2:
                if (scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideKeyboard(fragment.activity);
                }
                break;
            case 4:
            case 5:
                if (scrollState == SCROLL_STATE_IDLE) {
                    List servers = kind == 4 ? ((ServerNodesFragment) fragment).serverNodes : ((ServersFragment) fragment).serverList;
                    int first = Math.min(view.getFirstVisiblePosition(), servers.size());
                    fragment.pingNewServers(servers.subList(first, servers.size()));
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
