/*
 * Feeds a flat list of servers to a list view, one row per server. Each row is bound through
 * ServerRowHolder together with the server's current report from the FVPingManager singleton and a
 * flag for whether it is the final row. findPosition maps a server id back to a row index by a
 * linear scan, so callers can locate a server's row.
 */
package servers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvcore.FVPingManager;

import java.util.List;

import app.items.Server;

public class ServersAdapter extends BaseAdapter {
    private BaseServersFragment fragment;
    private List servers;

    public ServersAdapter(BaseServersFragment fragment, List list) {
        this.fragment = fragment;
        servers = list;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Server getItem(int position) {
        return (Server) servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position of the server with this id, or -1 when the list has none.
     */
    public int findPosition(String serverId) {
        for (int i = 0; i < servers.size(); i++) {
            // The first match wins, so if ids repeat, the lowest index is returned.
            if (((Server) servers.get(i)).id.equals(serverId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), AppResources.layout.view_servers_row, null);
        }

        Server s = getItem(position);
        if (s == null) {
            return view;
        }

        FVPingManager.PingReport report = FVPingManager.Instance().getReport(s.id);
        // getHolder may return null; the row is then returned inflated but unbound.
        ServerRowHolder serverRowHolder = ServerRowHolder.getHolder(fragment, view);
        if (serverRowHolder != null) {
            // Last-row flag: with 5 servers, only position 4 passes true.
            serverRowHolder.bind(s, report, position == getCount() - 1);
        }

        return view;
    }
}
