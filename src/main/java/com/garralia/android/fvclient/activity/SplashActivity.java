/*
 * Runs the launch splash screen and the first-run privacy policy prompt. A launcher start on top
 * of an existing task is closed at once. Otherwise onResume either schedules the launch action one
 * second later, when the stored privacy dialog version is "1", or builds and shows the privacy
 * dialog. onPause and onDestroy remove the scheduled action, so it only fires while the screen
 * stays in front, and each resume schedules it again.
 */
package com.garralia.android.fvclient.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.garralia.android.aijiasuclient.R;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import app.config.AppConfig;
import unnamed.LinkSpan;
import unnamed.MessageDialog;
import unnamed.SplashAction;
import unnamed.SplashExitAnimation;
import app.util.StringUtils;

public class SplashActivity extends AppCompatActivity {

    public static boolean isPrivacyDialogShowing;

    public Handler handler;
    /**
     * When true, onResume schedules no launch action.
     */
    public boolean launchStarted = false;
    public SplashAction launchRunnable;

    public SpannableStringBuilder privacyMessage;
    public MessageDialog privacyDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relaunching from the launcher while the app's task already exists would put a second
        // splash on top. Finishing it leaves the existing screens as they were.
        if (!isTaskRoot()
                && Intent.ACTION_MAIN.equals(getIntent().getAction())
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            finish();
            return;
        }

        // Hides both the status and navigation bars for the splash.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getSplashScreen().setOnExitAnimationListener(new SplashExitAnimation());
        }

        // Created on the thread running onCreate, so the launch action is posted to it.
        handler = new Handler();
        launchRunnable = new SplashAction(this, 0);
    }

    @Override
    public final void onDestroy() {
        if (handler != null && launchRunnable != null) {
            handler.removeCallbacks(launchRunnable);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (handler != null && launchRunnable != null) {
            handler.removeCallbacks(launchRunnable);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Any value other than "1", including the empty default, leads to the privacy dialog.
        if (StringUtils.isEqual(AppConfig.getStringPref("LastShowPrivacyPolicyDialogVersion", ""), "1")) {
            if (handler != null && launchRunnable != null && !launchStarted) {
                // Because onPause cancels the action, each resume restarts the full delay. A pause
                // 600 ms in, followed by a resume, waits another 1000 ms.
                handler.postDelayed(launchRunnable, 1000L);
            }
            return;
        }
        // Built once and reused across resumes.
        if (privacyMessage == null) {
            Spanned finalSbStr = StringUtils.fromHtml(getString(R.string.text_privacy_policy_dialog_message, getString(R.string.product_name)));
            URLSpan[] urls = finalSbStr.getSpans(0, finalSbStr.length(), URLSpan.class);
            SpannableStringBuilder builder;
            if (urls.length == 0) {
                builder = new SpannableStringBuilder(finalSbStr);
            } else {
                builder = new SpannableStringBuilder(finalSbStr);
                // clearSpans removes every span from the HTML, styling included, so only the
                // LinkSpans added below remain.
                builder.clearSpans();
                for (URLSpan url : urls) {
                    LinkSpan span = new LinkSpan(this, url, 3);
                    // Positions come from finalSbStr, because the builder's own URL spans were
                    // already cleared.
                    builder.setSpan(span,
                            finalSbStr.getSpanStart(url),
                            finalSbStr.getSpanEnd(url),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            privacyMessage = builder;
        }
        // Created and shown once per activity instance. Later resumes leave it alone.
        if (privacyDialog == null) {
            privacyDialog = new MessageDialog();
            privacyDialog.title = getString(R.string.text_privacy_policy_dialog_title, getString(R.string.app));
            privacyDialog.message = privacyMessage;
            privacyDialog.linkifyMessage = true;
            privacyDialog.setPositiveButton(R.string.text_privacy_policy_dialog_positive_btn,
                    new SplashAction(this, 1));
            privacyDialog.setNegativeButton(R.string.text_privacy_policy_dialog_negative_btn,
                    new SplashAction(this, 2));
            // Canceling with back runs the same action code, 2, as the negative button. Touching
            // outside does not cancel.
            SplashAction cancelAction = new SplashAction(this, 2);
            privacyDialog.cancelable = true;
            privacyDialog.cancelAction = cancelAction;
            privacyDialog.canceledOnTouchOutside = false;
            privacyDialog.maxHeight = getResources().getDimensionPixelSize(R.dimen.px700);
            privacyDialog.show();
        }
    }
}
