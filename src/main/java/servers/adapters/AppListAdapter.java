/*
 * Supplies rows for a list of app entries: each row shows the entry's icon and name, plus a check
 * mark when the entry's package name is a key in the selection map passed to the constructor. A
 * row view is inflated only when no recycled view is offered. The nested holder caches child view
 * lookups in the row's tag, so later binds skip the lookups. The map is held by reference and read
 * on every bind, so changes to it show the next time rows redraw.
 */
package servers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.android.fvclient.AppResources;

import app.items.AppInfo;

import java.util.List;
import java.util.Map;

public class AppListAdapter extends BaseAdapter {
    private List items;
    /**
     * Only keys are consulted: a package name present as a key marks its row checked, and values
     * are ignored.
     */
    private Map selected;

    public AppListAdapter(List list, Map map) {
        items = list;
        selected = map;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return (AppInfo) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), AppResources.layout.view_apps_list_item, null);
        }

        AppInfo appinfo = getItem(position);
        if (appinfo == null) {
            return view;
        }

        AppViewHolder holder = AppViewHolder.bind(view);
        holder.appIcon.setImageDrawable(appinfo.icon);
        holder.appName.setText(appinfo.appName);
        // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned whether
        // or not a row is selected.
        holder.checkIcon.setVisibility(selected.containsKey(appinfo.packageName) ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    private static class AppViewHolder {
        ImageView appIcon;
        TextView appName;
        ImageView checkIcon;

        private static AppViewHolder bind(View view) {
            // A recycled row already carries its holder in the plain tag; a newly inflated one
            // gets a holder built and stored once.
            AppViewHolder holder = (AppViewHolder) view.getTag();
            if (holder == null) {
                holder = new AppViewHolder();
                holder.appIcon = (ImageView) view.findViewById(AppResources.id.imageAppIcon);
                holder.appName = (TextView) view.findViewById(AppResources.id.textAppName);
                holder.checkIcon = (ImageView) view.findViewById(AppResources.id.imageCheck);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
