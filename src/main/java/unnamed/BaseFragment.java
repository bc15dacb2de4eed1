/*
 * Base class for fragments hosted by MainActivity. It stores the host activity on attach and
 * reports page end to analytics for fragments that are not TabFragment. It applies immersive
 * status-bar styling when the layout has a toolbar, and gives subclasses toolbar and menu helpers
 * plus empty page hooks to override. refreshTask runs on the shared main handler, and
 * cancelRefresh removes it from there.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.TabFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class BaseFragment extends SimpleImmersionFragment {
    public final Handler handler = FVApp.mainHandler;
    /**
     * One final instance per fragment, so handler.removeCallbacks in cancelRefresh matches exactly
     * what was posted with it.
     */
    public final DispatchRunnable refreshTask = new DispatchRunnable(1, this);

    /**
     * Takes seconds. Hours are not wrapped at 24: 3725 gives 1 hour and a remainder of 125, so
     * "01:02:05"; 90000 gives "25:00:00".
     */
    public static String formatDuration(long duration) {
        long hour = duration / 3600;
        long remainderSeconds = duration % 3600;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, remainderSeconds / 60, remainderSeconds % 60);
    }

    public MainActivity activity;

    public void onTick(long sinceStart) {
    }

    @Override
    public final void onPause() {
        // Tab fragments are skipped here and in onStop.
        if (!(this instanceof TabFragment)) {
            MobclickAgent.onPageEnd(this.getClass().getName());
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!(this instanceof TabFragment)) {
            String className = this.getClass().getName();
            Analytics.instance.pageEnd(className);
        }
    }

    @Override
    public void initImmersionBar() {
        View v = getView();
        // The view is null before onCreateView and after onDestroyView, so styling is skipped
        // then.
        if (v == null) {
            return;
        }
        View toolbar = v.findViewById(R.id.toolbar);
        // Only layouts with an R.id.toolbar view get the transparent status bar; titleBar offsets
        // that toolbar below the status bar.
        if (toolbar != null) {
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarColor(R.color.colorWhite)
                    .navigationBarDarkIcon(true)
                    .titleBar(toolbar)
                    .keyboardEnable(true)
                    .init();
        }
    }

    public final void setupToolbar(Toolbar toolbar) {
        // activity is set only in onAttach, so calling this earlier throws a NullPointerException.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public final void refreshMenu() {

        // The action bar is null until setupToolbar or the host theme provides one.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The options menu is invalidated only while the fragment is attached and not hidden.
            setHasOptionsMenu(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public final void cancelRefresh () {
        handler.removeCallbacks(this.refreshTask);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // setupToolbar and refreshMenu depend on activity, and subclasses call them from
        // onCreateView. A host that is not MainActivity fails here.
        this.activity = (MainActivity) requireActivity();
    }

    public void onPageVisible() {
    }

    public void onPageHidden() {
    }

    public void onPageReset() {
    }
}
