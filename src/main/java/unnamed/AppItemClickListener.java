package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.garralia.android.fvclient.fragment.main.SelectAppsFragment;

import app.items.AppInfo;
import app.settings.AppSettings;

/**
 * A tap on an app of the selection list adds it to the specified apps or takes it out, and stores
 * the selection at once.
 */
public final class AppItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectAppsFragment fragment;

    public AppItemClickListener(SelectAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo app = fragment.appsAdapter.getItem(position);
        if (app == null) {
            return;
        }
        if (fragment.appsMap.containsKey(app.packageName)) {
            fragment.appsMap.remove(app.packageName);
        } else {
            fragment.appsMap.put(app.packageName, app.appName);
        }
        AppSettings.setSpecifiedAppsMap(fragment.appsMap);
        fragment.appsAdapter.notifyDataSetChanged();
    }
}
