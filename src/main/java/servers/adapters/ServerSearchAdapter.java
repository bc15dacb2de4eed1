/*
 * Backs the server search list. ServerFilter turns the typed keyword into a ranked list drawn from
 * the full server list given at construction. publishResults swaps that list into items and tells
 * the fragment whether anything matched, and getView draws each row through ServerRowHolder with
 * the server's current ping report. Because this runs through Android's Filter, performFiltering
 * runs on a worker thread and publishResults on the main thread.
 */
package servers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvcore.FVPingManager;

import app.items.Server;
import app.util.StringUtils;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class ServerSearchAdapter extends BaseAdapter implements Filterable {
    /**
     * servers is the full list, read on every filter pass. items holds the current result and
     * starts empty, so nothing is listed until a filter has run.
     */
    private final List servers;
    private List items = new ArrayList();
    private ServerFilter filter;
    private BaseServersFragment fragment;
    /**
     * Set when the search covers one category: a blank keyword then lists all its servers.
     */
    public boolean scoped;

    public ServerSearchAdapter(BaseServersFragment fragment, List list) {
        this.fragment = fragment;
        this.servers = list;
    }

    @Override
    public Server getItem(int position) {
        return (Server)this.items.get(position);
    }
    @Override
    public int getCount() {
        return this.items.size();
    }
    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ServerFilter();
        }
        return this.filter;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.view_servers_row, null);
        }
        Server srv = this.getItem(position);
        if (srv == null) {
            return view;
        }
        // The report is fetched on every bind, so each redraw shows the latest ping state.
        FVPingManager.PingReport report = FVPingManager.Instance().getReport(srv.id);
        ServerRowHolder holder = ServerRowHolder.getHolder(fragment, view);
        if (holder != null) {
            // Only the final row gets the last flag, which hides its bottom divider.
            holder.bind(srv, report, position == getCount() - 1);
        }
        return view;
    }

    private class ServerFilter extends Filter {
        // Exact title match first, then title, mark and full-text matches, each group sorted
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Insertion-ordered sets drop duplicates within a tier, and each tier is sorted
            // separately below.
            AbstractCollection list1 = new LinkedHashSet();
            AbstractCollection list2 = new LinkedHashSet();
            AbstractCollection list3 = new LinkedHashSet();
            // For example, " #Tokyo 2 " is trimmed and lowercased to "#tokyo 2", and its hash is
            // removed to give "tokyo 2". That makes keywordNospace "tokyo2" and the words
            // ["tokyo", "2"].
            String keyword = constraint.toString().trim().toLowerCase()
                    .replace("#", "").replace("＃", "");
            String keywordNospace = keyword.replace(" ", "");
            // A blank query skips matching and publishes an empty list, or every server when
            // scoped.
            boolean hasKeyword = StringUtils.isNotEmpty(keyword);
            List matched = new ArrayList();
            if (hasKeyword) {
                // A field matches only if it contains every word, and the loop stops at the first
                // word missing from searchText. Repeated spaces produce empty words, which every
                // string contains.
                String[] arr = keyword.split(" ");
                for (Server srv : (List<Server>) servers) {
                    // Every exact title match is kept in matched. Exact matches are never
                    // added to the tiers below.
                    if (StringUtils.equalsIgnoreCase(keywordNospace, srv.titleLower.replace(" ", ""))) {
                        matched.add(srv);
                    } else {
                        boolean matchTitle = true;
                        boolean matchMark = true;
                        boolean matchText = true;
                        for (String item : arr) {
                            if (!srv.titleLower.contains(item)) matchTitle = false;
                            if (!srv.markText.contains(item)) matchMark = false;
                            if (!srv.searchText.contains(item)) { matchText = false; break; }
                        }
                        // A server goes into one tier only, the best it reaches: title, then mark,
                        // then full text.
                        if (matchTitle) {
                            list1.add(srv);
                            continue;
                        }
                        if (matchMark) {
                            list2.add(srv);
                            continue;
                        }
                        if (matchText) {
                            list3.add(srv);
                        }
                    }
                }
            } else if (scoped) {
                list1.addAll(servers);
            }
            ArrayList tmp = new ArrayList();
            tmp.addAll(matched);
            List list = new ArrayList(list1);
            // Sorting uses Server's natural ordering, so it relies on Server being Comparable. The
            // exact matches in matched keep the server list's order and are not sorted.
            Collections.sort(list);
            tmp.addAll(list);
            list.clear();
            list.addAll(list2);
            Collections.sort(list);
            tmp.addAll(list);
            list.clear();
            list.addAll(list3);
            Collections.sort(list);
            tmp.addAll(list);
            result.values = tmp;
            result.count = tmp.size();
            return result;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // items is replaced outright. Only a non-empty result triggers pinging of the shown
            // servers, with OUTDATE_SECONDS_DAY passed to pingServers.
            items = (List)results.values;
            if (items.isEmpty()) {
                fragment.showResultEmpty();
            } else {
                fragment.showResultList();
                FVPingManager.Instance().pingServers(items, FVPingManager.OUTDATE_SECONDS_DAY);
            }
            notifyDataSetChanged();
        }
    }
}
