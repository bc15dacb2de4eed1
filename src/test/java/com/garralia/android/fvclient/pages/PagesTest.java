package com.garralia.android.fvclient.pages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.AppTest;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.MessageDialog;

/** Shared steps of the page tests: a signed-in main screen, opening pages and finding dialogs. */
public abstract class PagesTest extends AppTest {
    protected MainActivity activity;

    /** Signs in and shows the main screen once its start-up login-sync refresh is over. */
    protected MainActivity openMain() {
        signIn(ACCOUNT, PASSWORD);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(FVApp.instance, MainActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idleUntil(() -> activity.loginSyncRequestId == 0);
        return activity;
    }

    /** Follows a navigation action of the main graph and returns the page it shows. */
    protected Fragment open(int actionId) {
        activity.navigateToDestination(actionId);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getCurrentFragment();
    }

    /** The newest of the app's own dialogs that is still listed. */
    protected static CompoundButton switchOf(View configItem) {
        return configItem.findViewById(R.id.configItemSwitchCompat);
    }

    protected static MessageDialog lastDialog() {
        synchronized (MessageDialog.dialogs) {
            return (MessageDialog) MessageDialog.dialogs.get(MessageDialog.dialogs.size() - 1);
        }
    }

    /** Taps a button of the app's own dialog. */
    protected static void tap(MessageDialog dialog, boolean positive) {
        View button = new View(FVApp.appContext);
        button.setId(positive ? R.id.positiveButton : R.id.negativeButton);
        dialog.onClick(button);
    }

    /** True when a showing dialog of any kind holds this text. */
    protected static boolean dialogTextShown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && hasText(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
