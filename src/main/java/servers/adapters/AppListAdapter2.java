/*
 * Shows a list of AppInfo entries as rows with an icon and an app name. getView reuses a recycled
 * row when one is passed in. ViewHolder keeps the row's two child views in the view tag, so the
 * findViewById lookups run only once per inflated row.
 */
package servers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.android.fvclient.R;

import app.items.AppInfo;

import java.util.List;

public class AppListAdapter2 extends BaseAdapter {
    /**
     * The constructor keeps the caller's list reference as is. getItem casts each element to
     * AppInfo, so an element of any other type throws ClassCastException there.
     */
    private List apps;

    public AppListAdapter2(List list) {
        this.apps = list;
    }

    @Override
    public AppInfo getItem(int position) {
        return (AppInfo)this.apps.get(position);
    }
    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.view_apps_list_item, null);
        }
        AppInfo info = this.getItem(position);
        // A null entry leaves the row showing whatever it showed before.
        if (info != null) {
            ViewHolder holder = ViewHolder.getHolder(view);
            holder.icon.setImageDrawable(info.icon);
            holder.name.setText(info.appName);
        }
        return view;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;

        private static ViewHolder getHolder(View view) {
            // A row with no tag is a fresh inflation; later binds of the same row take the cached
            // holder.
            ViewHolder holder = (ViewHolder)view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.icon = (ImageView)view.findViewById(R.id.imageAppIcon);
                holder.name = (TextView)view.findViewById(R.id.textAppName);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
