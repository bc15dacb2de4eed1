package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsResult;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.fragment.main.BaseMainWebFragment;
import com.garralia.android.fvclient.fragment.main.ModifyAccountWebViewFragment;
import com.garralia.android.fvclient.fragment.main.SelectAppsFragment;
import com.garralia.android.fvclient.fragment.main.SettingsFragment;
import com.garralia.android.fvclient.fragment.main.SpecifyAppsFragment;

import java.util.Iterator;
import java.util.List;

import app.items.AppInfo;
import app.settings.AppSettings;
import app.util.CommonUtils;
import app.util.Logger;

/**
 * Dialog button actions and background loads of the pages, one per kind: 2 confirms a JavaScript
 * alert, 3 and 26 sign out, 12 opens the general settings when the battery screen is missing, 17
 * leaves the account page after a change, 20 and 28 load the installed apps for the app lists.
 */
public final class DialogAction implements Runnable {
    public final int kind;
    public final Object target;

    public DialogAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                ((JsResult) target).confirm();
                break;
            case 3:
                ((BaseMainWebFragment) target).mainActivity.logout();
                break;
            case 12: {
                // The intent that failed is reused for the general settings screen.
                Intent intent = (Intent) target;
                intent.setAction(Settings.ACTION_SETTINGS);
                try {
                    FVApp.appContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.error("can not open settings", e);
                }
                break;
            }
            case 17:
                ((ModifyAccountWebViewFragment) target).mainActivity.navigateUp();
                break;
            case 20: {
                // Runs on a worker thread; the list the adapter holds is filled on the main thread.
                SelectAppsFragment fragment = (SelectAppsFragment) target;
                List<AppInfo> apps = CommonUtils.getInstalledApps(FVApp.appContext, true, false, true, false);
                FVApp.runOnMainThread(() -> {
                    fragment.installedApps.clear();
                    fragment.installedApps.addAll(apps);
                    fragment.progressBar.setVisibility(View.GONE);
                    fragment.appsAdapter.notifyDataSetChanged();
                });
                break;
            }
            case 26:
                ((SettingsFragment) target).activity.logout();
                break;
            case 28: {
                // Only the chosen apps that are still installed are listed.
                SpecifyAppsFragment fragment = (SpecifyAppsFragment) target;
                List<AppInfo> apps = CommonUtils.getInstalledApps(FVApp.appContext, true, false, true, false);
                synchronized (fragment.pendingAppItems) {
                    fragment.pendingAppItems.clear();
                    for (Iterator<AppInfo> it = apps.iterator(); it.hasNext(); ) {
                        AppInfo app = it.next();
                        if (AppSettings.specifiedAppsMap != null && AppSettings.specifiedAppsMap.containsKey(app.packageName)) {
                            fragment.pendingAppItems.add(app);
                        }
                    }
                }
                FVApp.runOnMainThread(() -> {
                    synchronized (fragment.pendingAppItems) {
                        fragment.appItems.clear();
                        fragment.appItems.addAll(fragment.pendingAppItems);
                    }
                    fragment.progressIndicator.setVisibility(View.GONE);
                    fragment.adapter.notifyDataSetChanged();
                });
                break;
            }
            default:
                break;
        }
    }
}
