/*
 * Shows a full-screen splash and, after a one-second delay, opens the main screen when the login
 * sync response reports a successful auth, or the login screen when it does not. onCreate only
 * builds the handler and the navigation task; nothing is posted until prepareAndSchedule or
 * scheduleNavigation is called. onPause and onDestroy remove a pending post, so navigation happens
 * only if the splash stays in the foreground for the whole delay. A later scheduleNavigation call
 * posts the task again, unless it has already run.
 */
package com.garralia.android.fvclient.activity;

import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.garralia.android.fvcore.FVNetClient;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import unnamed.ConnectionUtil;

@SuppressLint("CustomSplashScreen")
public abstract class BaseSplashActivity extends AppCompatActivity {
    /**
     * Set to true when the navigation task runs and never reset here, so other code can read it to
     * tell that a splash has already handed off.
     */
    public static boolean splashFinished;
    private Handler handler;
    private Runnable navigateRunnable;
    private boolean navigated = false;

    protected void prepareAndSchedule() {
        ConnectionUtil.instance.start();
        scheduleNavigation();
    }

    protected void scheduleNavigation() {
        // handler is still null if onCreate returned early for a duplicate launch, which makes
        // this a no-op; navigated stops a second post after navigation has already run.
        if (handler != null && navigateRunnable != null && !navigated) {
            handler.postDelayed(navigateRunnable, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher tap on an app that already has a running task would otherwise stack a second
        // splash; finishing here leaves the existing task as it was.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finish();
            return;
        }

        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) // take over the exit animation without removing the splash view
            getSplashScreen().setOnExitAnimationListener(splashScreenView -> {
            });

        handler = new Handler();
        // Only the two BaseSplashActivity actions are translated to their MainActivity
        // counterparts; any other action, including none, opens MainActivity with no action.
        navigateRunnable = () -> {
            navigated = true;
            splashFinished = true;
            if (FVNetClient.mResponseApiLoginSync.isAuthOk()) {
                String action = getIntent().getAction();
                if (StringUtils.isEqual(action, "com.garralia.android.fvclient.activity.BaseSplashActivity.OpenHome"))
                    startActivity(new Intent(BaseSplashActivity.this, MainActivity.class).setAction("com.garralia.android.fvclient.activity.MainActivity.OpenHome"));
                else if (StringUtils.isEqual(action, "com.garralia.android.fvclient.activity.BaseSplashActivity.SelectServer"))
                    startActivity(new Intent(BaseSplashActivity.this, MainActivity.class).setAction("com.garralia.android.fvclient.activity.MainActivity.SelectServer"));
                else
                    startActivity(new Intent(BaseSplashActivity.this, MainActivity.class));
            } else
                startActivity(new Intent(BaseSplashActivity.this, LoginActivity.class));
            finish();
        };
    }

    @Override
    protected void onDestroy() {
        if (handler != null && navigateRunnable != null)
            handler.removeCallbacks(navigateRunnable);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the post here means a splash sent to the background never navigates on its own;
        // scheduleNavigation has to post it again.
        if (handler != null && navigateRunnable != null)
            handler.removeCallbacks(navigateRunnable);
    }
}
