package com.garralia.android.fvclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.fragment.login.LoginFragment;
import com.garralia.android.fvcore.FVNetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.settings.AppSettings;
import stubserver.ApiServer;
import unnamed.CachedPreferences;
import unnamed.MessageDialog;

/**
 * Base of the app's tests: a stand-in API server on 127.0.0.1 that the app reaches through its
 * CustomLoginUrl setting, the privacy consent already given, and helpers to wait for the native
 * client's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ACCOUNT = "13800138000";
    protected static final String PASSWORD = "secret123";
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A normal permission of the manifest, which an install grants.
        shadowOf(FVApp.instance).grantPermissions(android.Manifest.permission.HIDE_OVERLAY_WINDOWS);
        server = new ApiServer().start(0);
        server.addAccount(ACCOUNT, PASSWORD, false);
        AppConfig.setStringPref("CustomLoginUrl", server.baseUrl());
        AppConfig.setStringPref("LastShowPrivacyPolicyDialogVersion", "1");
        FVApp.instance.initAppConfig();
        AppConfig.loadUrls();
    }

    @After
    public void stopServer() {
        server.stop();
        // The app keeps these per process; a new test is a new process.
        CachedPreferences.cache.clear();
        MessageDialog.dialogs.clear();
        for (Field field : AppSettings.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in on the login screen as a user does, and waits until it hands over to the main screen. */
    protected void signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInOnScreen(login, account, password);
        idleUntil(login::isFinishing);
        assertTrue(FVNetClient.mResponseApiLoginSync.isAuthOk());
        // The main screen it asks for is started by each test itself.
        shadowOf(login).getNextStartedActivity();
    }

    /** Fills the login screen's sign-in form and taps the button with the agreement ticked. */
    protected static void signInOnScreen(LoginActivity activity, String account, String password) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.loginContent);
        idleUntil(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof LoginFragment);
        LoginFragment login = (LoginFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        login.accountNameInput.setText(account);
        login.passwordInput.setText(password);
        login.agreeCheckBox.setChecked(true);
        login.loginButton.performClick();
    }
}
