package com.garralia.android.fvclient.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.AppTest;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.login.LoginFragment;

import org.robolectric.Robolectric;

import unnamed.MessageDialog;

/** The sign-in activity as the splash opens it, and what its screens show. */
abstract class LoginScreens extends AppTest {
    protected LoginActivity activity;

    protected LoginActivity launch(Intent intent) {
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idleUntil(() -> page() != null);
        return activity;
    }

    protected LoginActivity launch() {
        return launch(new Intent());
    }

    /** The page the login graph shows. */
    protected Fragment page() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.loginContent);
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected int destination() {
        return Navigation.findNavController(activity, R.id.loginContent).getCurrentDestination().getId();
    }

    /** Fills the sign-in form and taps the button with the agreement ticked. */
    protected void signInOnScreen(String account, String password) {
        signInOnScreen(activity, account, password);
    }

    /** The sign-in reached the main screen with the OnLogin action. */
    protected void assertMainOpened() {
        idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.garralia.android.fvclient.activity.MainActivity.OnLogin", next.getAction());
    }

    /** True once a dialog with this message has been shown. */
    protected static boolean dialogShown(String message) {
        synchronized (MessageDialog.dialogs) {
            for (Object dialog : MessageDialog.dialogs) {
                if (((MessageDialog) dialog).message != null && message.contentEquals(((MessageDialog) dialog).message)) {
                    return true;
                }
            }
        }
        return false;
    }
}
