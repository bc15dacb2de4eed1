/*
 * Base activity that holds the font scale at 1.0 when it is created and after each configuration
 * change. It also sets up a transparent status bar with dark icons for subclasses, and checks
 * whether the reported screen density exceeds the bucket matching the physical pixel density.
 */
package com.garralia.android.fvclient.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.garralia.android.fvclient.R;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseCompatStatusBarActivity extends AppCompatActivity {
    // Keeps the UI independent of the system font size setting.
    private void resetFontScale() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // Updates only when the scale differs, so the default setting leaves the configuration
        // untouched.
        if (configuration.fontScale != 1.0f) {
            Configuration newConfig = new Configuration();
            newConfig.fontScale = 1.0f;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
    }

    /**
     * Call after the layout is set, since findViewById must find statusBarView in it.
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true, 0.2f)
                .statusBarView(findViewById(R.id.statusBarView)).navigationBarDarkIcon(true).init();
    }

    // True when the reported density is higher than the bucket matching the physical xdpi.
    public boolean isDensityOverBucket() {
        int bucketDpi;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float xdpi = displayMetrics.xdpi;
        if (xdpi <= 120.0f) {
            bucketDpi = 120;
        } else if (xdpi <= 160.0f) {
            bucketDpi = 160;
        } else if (xdpi <= 240.0f) {
            bucketDpi = 240;
        } else if (xdpi <= 320.0f) {
            bucketDpi = 320;
        } else if (xdpi <= 480.0f) {
            bucketDpi = 480;
        } else {
            // Above 640 xdpi the bucket is 0, which makes the method return false whatever
            // densityDpi is.
            bucketDpi = xdpi <= 640.0f ? 640 : 0;
        }
        int densityDpi = displayMetrics.densityDpi;
        // Example: xdpi 300 maps to bucket 320, so densityDpi 480 gives true and 320 gives false.
        return bucketDpi != 0 && densityDpi > bucketDpi;
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Runs after super so the reset holds for the configuration just delivered.
        resetFontScale();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before a subclass's onCreate continues past its super call, so views inflated there
        // use the reset scale.
        resetFontScale();
    }
}
