package com.garralia.android.fvclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garralia.android.fvcore.FVNetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.config.AppConfig;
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

    /** Signs in through the native client's login sync, as the login screen does. */
    protected void signIn(String account, String password) {
        FVNetClient.ResponseInfo[] result = new FVNetClient.ResponseInfo[1];
        FVNetClient.Instance().appSetAccountNamePassword(account, password);
        FVNetClient.Instance().appApiLoginSync(info -> { if (info.isOver) result[0] = info; }, "login");
        idleUntil(() -> result[0] != null);
        assertTrue(FVNetClient.mResponseApiLoginSync.isAuthOk());
    }
}
