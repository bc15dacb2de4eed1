/*
 * Backs an expandable list of server groups. Each group header shows the group's name and count
 * and an expand indicator; while expanded, it also shows a refresh button and a divider. Each
 * child row is a server bound through ServerRowHolder with its ping report. The adapter is its own
 * click listener, and onClick tells taps apart by the ItemGroup stored under tag_item and by the
 * view id. Refresh pings a group's servers at most once per 60 s, tracked in the group's timestamp
 * field, and schedules a redraw a minute later so the button turns back to its enabled image.
 * Expanding a group pings its servers too.
 */
package servers.adapters;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvcore.FVPingManager;

import app.items.ItemGroup;
import app.items.Server;
import unnamed.Analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ServersExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    /**
     * getGroup looks groups up by key equal to the position while getGroupCount returns the size,
     * so the keys must run 0 to size-1.
     */
    private final SparseArray groups;
    private BaseServersFragment fragment;
    private ExpandableListView listView;
    /**
     * Pixel indent that child rows get on their start side, so they sit inside their group.
     */
    private int groupPadding;
    /**
     * One toast is reused, so repeated taps replace its text rather than queueing more toasts.
     */
    private Toast toast;

    public ServersExpandableAdapter(BaseServersFragment fragment, SparseArray groups, ExpandableListView listView) {
        this.fragment = fragment;
        this.groups = groups;
        this.listView = listView;
        groupPadding = fragment.getResources().getDimensionPixelSize(AppResources.dimen.px60);
    }

    @Override
    public ItemGroup getGroup(int groupPosition) {
        return (ItemGroup) groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemGroup group = getGroup(groupPosition);

        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), AppResources.layout.view_servers_group, null);
        }

        if (group == null) {
            return view;
        }

        GroupViewHolder holder = GroupViewHolder.bind(view);

        // Both the header and its inner layout carry the group and this listener, so a tap on
        // either reaches onClick's expand/collapse branch.
        view.setTag(AppResources.id.tag_item, group);
        view.setOnClickListener(this);

        holder.layout.setTag(AppResources.id.tag_item, group);
        holder.layout.setOnClickListener(this);

        String title = parent.getContext().getString(AppResources.string.text_server_list_group_title, group.getName(), group.describeCount());
        holder.title.setText(title);

        if (isExpanded) {
            holder.refreshButton.setVisibility(View.VISIBLE);
            // Uses the same minute threshold as onClick. For example, a refresh 45000 ms ago shows
            // the disabled image, and 60000 ms or more shows the enabled one.
            long diff = System.currentTimeMillis() - group.timestamp;
            holder.refreshButton.setImageResource(diff >= 60000 ? AppResources.drawable.ic_servers_refresh_enable : AppResources.drawable.ic_servers_refresh_disable);
            holder.refreshButton.setTag(AppResources.id.tag_item, group);
            holder.refreshButton.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the header layout from shifting between collapsed
            // and expanded states.
            holder.refreshButton.setVisibility(View.INVISIBLE);
        }

        holder.indicator.setSelected(isExpanded);
        holder.divider.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is no null check, so a group must exist at this position.
        return getGroup(groupPosition).items.size();
    }

    @Override
    public Server getChild(int groupPosition, int childPosition) {
        return (Server) getGroup(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), AppResources.layout.view_servers_row, null);
            // The indent goes on the right for right-to-left layouts and on the left otherwise. It
            // is applied only at inflation, because recycled rows already carry it.
            if (parent.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                view.setPadding(0, 0, groupPadding, 0);
            } else {
                view.setPadding(groupPadding, 0, 0, 0);
            }
        }

        Server s = getChild(groupPosition, childPosition);
        if (s == null) {
            return view;
        }

        // Every child row gets the same tag_server_group value, whatever group it belongs to.
        view.setTag(AppResources.id.tag_server_group, "Recently");

        FVPingManager.PingReport report = FVPingManager.Instance().getReport(s.id);
        ServerRowHolder serverRowHolder = ServerRowHolder.getHolder(fragment, view);
        if (serverRowHolder != null) {
            // True only for the group's final child; for example, with 3 children, childPosition 2
            // passes true.
            serverRowHolder.bind(s, report, childPosition == getChildrenCount(groupPosition) - 1);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an ItemGroup in getGroupView react; other taps are ignored.
        Object obj = v.getTag(AppResources.id.tag_item);
        if (obj instanceof ItemGroup) {
            final ItemGroup group = (ItemGroup) obj;
            if (v.getId() == AppResources.id.imageCategoryGroupSpeedRefresh) {
                Map<String, Object> map = new HashMap<>();
                map.put("regionCode", "recently");
                Analytics.instance.logEvent("Click_RefreshPing", map);

                String prompt;
                long now = System.currentTimeMillis();
                long diff = now - group.timestamp;
                // Integer division truncates: 59999 ms gives 59 and is still blocked, while 60000
                // ms gives 60 and is allowed.
                diff /= 1000;
                // A refresh is allowed at most once per minute
                if (diff >= 60) {
                    // The timestamp is set before pinging, so another tap within the minute takes
                    // the countdown branch.
                    group.timestamp = now;

                    FVPingManager.Instance().pingServers(group.items, FVPingManager.OUTDATE_SECONDS);
                    ((ImageView) v).setImageResource(AppResources.drawable.ic_servers_refresh_disable);
                    notifyDataSetChanged();

                    // The timer fires on its own thread, so the redraw is posted to the main
                    // thread. After 60 s, getGroupView recomputes the elapsed time and shows the
                    // enabled image.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            FVApp.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }, 60000);
                    // Each refresh adds a new Timer to the fragment's timers list.
                    fragment.timers.add(timer);

                    prompt = fragment.getString(AppResources.string.prompt_servers_refreshed);
                } else {
                    // Remaining seconds: if diff is 42, the prompt gets 18.
                    prompt = fragment.getString(AppResources.string.prompt_servers_refreshed_countdown, 60 - diff);
                }

                if (toast == null) {
                    toast = Toast.makeText(fragment.getContext(), prompt, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(prompt);
                }
                toast.show();
            } else {
                Analytics.instance.logEvent("Click_RecentlyUsedGroup", null);
                // group.kind is passed as the list view's group position, so it must equal the
                // group's key in groups.
                if (listView.isGroupExpanded(group.kind)) {
                    listView.collapseGroup(group.kind);
                } else {
                    listView.expandGroup(group.kind, true);
                }
            }
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);

        ItemGroup group = getGroup(groupPosition);
        // Each expansion pings the group's servers with OUTDATE_SECONDS_DAY as the age argument,
        // rather than the OUTDATE_SECONDS that refresh uses.
        FVPingManager.Instance().pingServers(group.items, FVPingManager.OUTDATE_SECONDS_DAY);
    }

    private static class GroupViewHolder {
        ImageView indicator;
        View layout;
        TextView title;
        ImageView refreshButton;
        View divider;

        private static GroupViewHolder bind(View view) {
            // The holder is stored under the tag_holder key, leaving the plain tag unused, and it
            // is created only on a view's first bind.
            GroupViewHolder holder = (GroupViewHolder) view.getTag(AppResources.id.tag_holder);
            if (holder == null) {
                holder = new GroupViewHolder();
                holder.indicator = (ImageView) view.findViewById(AppResources.id.imageGroupIndicator);
                holder.layout = view.findViewById(AppResources.id.layoutCategoryGroup);
                holder.title = (TextView) view.findViewById(AppResources.id.textCategoryGroup);
                holder.refreshButton = (ImageView) view.findViewById(AppResources.id.imageCategoryGroupSpeedRefresh);
                holder.divider = view.findViewById(AppResources.id.bottomDivider);
                view.setTag(AppResources.id.tag_holder, holder);
            }
            return holder;
        }
    }
}
