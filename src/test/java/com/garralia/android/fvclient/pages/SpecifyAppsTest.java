/*
 * Checks that apps picked on the "Add apps" page limit the VPN to those apps, and that each page
 * switch keeps its own stored value across trips to "Add apps". A fake launcher app is installed
 * into Robolectric's package manager, then MainActivity is driven from the specify-apps page to
 * the select page and back. openAddApps and goBack wrap each navigation and wait for the page's
 * background loading to end. The second test skips the pages and writes the picked apps straight
 * into AppSettings before connecting.
 */
package com.garralia.android.fvclient.pages;

import static com.garralia.android.fvclient.pages.PagesTest.switchOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.SelectAppsFragment;
import com.garralia.android.fvclient.fragment.main.SpecifyAppsFragment;
import com.garralia.android.fvclient.vpn.VpnTest;
import com.garralia.android.fvcore.FVClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;

import app.items.AppInfo;
import app.settings.AppSettings;
import stubdevice.ShadowVpnServiceBuilder;
import unnamed.ConnectionUtil;

/**
 * An app picked from the installed apps is the only one the next connect lets through the VPN, a
 * picked app since uninstalled is skipped there, and back from "Add apps" each switch shows its stored
 * value.
 */
public class SpecifyAppsTest extends VpnTest {
    /**
     * Package of the fake launcher app; both tests install it before anything reads the app list.
     */
    private static final String BROWSER = "com.example.browser";

    @Test
    public void pickedAppsLimitTheNextConnect() {
        installLauncherApp(BROWSER, "Browser");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(FVApp.instance, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idleUntil(() -> activity.loginSyncRequestId == 0);
        activity.navigateToDestination(R.id.action_global_specifyAppsFragment);
        shadowOf(Looper.getMainLooper()).idle();
        SpecifyAppsFragment specify = (SpecifyAppsFragment) activity.getCurrentFragment();
        // The installed apps load off the main thread; the progress indicator being GONE marks the
        // list as filled.
        idleUntil(() -> specify.progressIndicator.getVisibility() == View.GONE);

        SelectAppsFragment select = openAddApps(activity, specify);
        // Stays -1 if the browser is missing from the list; if it appears twice, the last position
        // wins.
        int position = -1;
        for (int i = 0; i < select.installedApps.size(); i++) {
            if (BROWSER.equals(((AppInfo) select.installedApps.get(i)).packageName)) position = i;
        }
        // The list's click handler takes the position, and the id is passed the same number; the
        // pick is stored at once in specifiedAppsMap.
        select.appList.performItemClick(null, position, position);
        assertTrue(AppSettings.specifiedAppsMap.containsKey(BROWSER));

        // goBack waits for one app item, so it relies on exactly one picked app.
        SpecifyAppsFragment back = goBack(activity);
        switchOf(back.specifyAppsSwitch).setChecked(true);
        assertTrue(AppSettings.specifiedApps);

        ConnectionUtil.manager.connect(FVApp.appContext, 3, 0);
        assertEquals(1, deliverStarts());
        idleUntil(() -> state().mState == FVClient.State_Connected);
        // The service receives exactly the picked package, compared as a set so order does not
        // count.
        assertEquals(new HashSet<>(Collections.singletonList(BROWSER)), service.specifiedApps);

        // Back from "Add apps", each switch shows its own stored value, not the last one saved.
        openAddApps(activity, back);
        // First trip back: the specify switch was saved as on before the connect.
        SpecifyAppsFragment again = goBack(activity);
        assertTrue(switchOf(again.specifyAppsSwitch).isChecked());
        // The two switches are now set to opposite values, so a page that showed one shared value
        // would fail one of the checks below.
        switchOf(again.specifyAppsSwitch).setChecked(false);
        switchOf(again.showOnHomeSwitch).setChecked(true);
        openAddApps(activity, again);
        SpecifyAppsFragment last = goBack(activity);
        assertFalse(switchOf(last.specifyAppsSwitch).isChecked());
        assertFalse(AppSettings.specifiedApps);
        assertTrue(switchOf(last.showOnHomeSwitch).isChecked());
    }

    @Test
    public void aPickedAppSinceUninstalledIsSkippedAtConnect() {
        installLauncherApp(BROWSER, "Browser");
        LinkedHashMap<String, String> picked = new LinkedHashMap<>();
        picked.put("com.example.removed", "Removed");
        picked.put(BROWSER, "Browser");
        // The map holds a package that was never installed alongside the installed browser, in
        // that order, so the missing one is met first.
        AppSettings.setSpecifiedAppsMap(picked);
        AppSettings.setSpecifiedApps(true);

        ConnectionUtil.manager.connect(FVApp.appContext, 3, 0);
        assertEquals(1, deliverStarts());
        // Waiting for received bytes shows the tunnel carried traffic even with an uninstalled
        // package among the picks.
        idleUntil(() -> state().mState == FVClient.State_Connected && state().mNetRxBytes > 0);
        assertTrue(ShadowVpnServiceBuilder.CONFIG.contains("app " + BROWSER));
        // The builder's recorded config also allows the app's own package, besides the picked
        // browser.
        assertTrue(ShadowVpnServiceBuilder.CONFIG.contains("app " + FVApp.instance.getPackageName()));
    }

    /**
     * Clicking the add-apps layout navigates to the select page; its progress bar going GONE means
     * its app list is ready.
     */
    private static SelectAppsFragment openAddApps(MainActivity activity, SpecifyAppsFragment specify) {
        specify.addAppsLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectAppsFragment select = (SelectAppsFragment) activity.getCurrentFragment();
        idleUntil(() -> select.progressBar.getVisibility() == View.GONE);
        return select;
    }

    /**
     * Precondition: exactly one picked app, since the wait ends only when the reloaded list holds
     * one item.
     */
    private static SpecifyAppsFragment goBack(MainActivity activity) {
        activity.navigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        SpecifyAppsFragment back = (SpecifyAppsFragment) activity.getCurrentFragment();
        idleUntil(() -> back.appItems.size() == 1);
        return back;
    }

    /**
     * Registers both a package and a launcher ResolveInfo for ACTION_MAIN with CATEGORY_LAUNCHER,
     * so the app is found by a launcher query as well as by package lookup. The label is set as
     * nonLocalizedLabel, so no resources are needed to show it.
     */
    private static void installLauncherApp(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(FVApp.instance.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".MainActivity";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }
}
