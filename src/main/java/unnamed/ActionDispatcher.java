package unnamed;

import android.view.MenuItem;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.TabFragment;
import com.garralia.android.fvcore.FVNetClient;
import com.google.android.material.navigation.NavigationBarView;

import java.util.Objects;

import app.config.AppConfig;
import app.util.RouteHintPopup;

/**
 * One object serving two callback interfaces. target and argument are cast differently in each
 * method.
 */
public final class ActionDispatcher implements NavigationBarView.OnItemSelectedListener, RouteHintPopup.RouteHintCallback {
    public final Object target;
    public final Object argument;
    public final int kind;

    public ActionDispatcher(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        TabFragment tabFragment = (TabFragment) this.target;
        NavController navController = (NavController) this.argument;

        Objects.requireNonNull(tabFragment.activity);

        final int menuItemId = menuItem.getItemId();

        boolean fetchAccountInfo = menuItemId == TabFragment.Tab.getId(TabFragment.Tab.Purchase) ||
                menuItemId == TabFragment.Tab.getId(TabFragment.Tab.Mine);


        if (fetchAccountInfo) {
            MainActivity activity = tabFragment.activity;
            // Sync runs only when no login sync is in flight and more than 5 s have passed. abs
            // keeps a clock set backwards from blocking it.
            if (activity.loginSyncRequestId == 0) {
                final long currentTime = System.currentTimeMillis();
                long passedTime = Math.abs(currentTime - AppConfig.getLongPref("LastRefreshLoginSyncTime", 0));
                final long DIFF_MILLI_SECONDS = 5000;//5s
                if (passedTime > DIFF_MILLI_SECONDS) {
                    // The timestamp is stored before the request, so quick repeated tab switches
                    // see the new time.
                    AppConfig.setLongPref("LastRefreshLoginSyncTime", currentTime);
                    activity.loginSyncRequestId = FVNetClient.Instance().appApiLoginSync(activity, "refresh");
                }

            }
        }

        return NavigationUI.onNavDestinationSelected(menuItem, navController);
    }

    @Override
    public void onNext() {
        View row = (View) this.target;
        RouteHintPopup onboarding = (RouteHintPopup) this.argument;
        View nextLevelView = row.findViewById(R.id.imageNextLevel);

        Objects.requireNonNull(onboarding);
        // The guide moves only from step 2 to step 3, and only while it still has an activity, so
        // a repeated call does nothing. The next step is shown after the animation time on the
        // main handler, and its button ends the guide.
        onboarding.showThirdStep(nextLevelView, onboarding::dismiss);
    }
}
