/*
 * Each test starts from the base class's state: the API server is running, consent is recorded and
 * the URLs are loaded. launch() builds SplashActivity from a launcher intent and keeps it in a
 * field, so a test can check whether it finishes. consentDialog() first deletes the recorded
 * consent so the launch shows the privacy dialog. The tests check the dialog's content, the
 * outcome of each button, the path taken with a cached login and the crash report upload on a
 * later start.
 */
package com.garralia.android.fvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.activity.SplashActivity;
import com.garralia.android.fvcore.FVCore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import app.config.AppConfig;
import app.util.CrashHandler;

/** Process start with its crash report upload, and launch with the privacy consent. */
public class StartTest extends AppTest {
    private SplashActivity splash;

    private SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start and resume, so the splash's launch
        // logic has run before this returns.
        splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return splash;
    }

    private Dialog consentDialog() {
        // While the consent version stays recorded, launching shows no dialog; removing it makes
        // this launch ask again.
        AppConfig.removePref("LastShowPrivacyPolicyDialogVersion");
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void startLoadsTheCoreAndShowsTheConsentDialog() {
        assertTrue(FVCore.nativeLoaded);
        NotificationManager notifications = FVApp.instance.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(FVApp.instance.getString(R.string.channel_id_vpn_state)));

        Dialog dialog = consentDialog();
        assertEquals(FVApp.instance.getString(R.string.text_privacy_policy_dialog_title, FVApp.instance.getString(R.string.app)),
                ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Agree", ((TextView) dialog.findViewById(R.id.positiveButton)).getText().toString());
        assertEquals("Disagree", ((TextView) dialog.findViewById(R.id.negativeButton)).getText().toString());
        // A positive height shows the window got an explicit size. WRAP_CONTENT and MATCH_PARENT
        // are both negative.
        assertTrue(dialog.getWindow().getAttributes().height > 0);
    }

    @Test
    public void refusingTheConsentLeavesTheApp() {
        Dialog dialog = consentDialog();
        dialog.findViewById(R.id.negativeButton).performClick();
        assertTrue(splash.isFinishing());
        // Refusing records nothing: the stored version stays empty, so the next launch asks again.
        assertEquals("", AppConfig.getStringPref("LastShowPrivacyPolicyDialogVersion", ""));
        assertNull(shadowOf(FVApp.instance).getNextStartedActivity());
    }

    @Test
    public void agreeingRecordsTheConsentAndOpensSignIn() {
        // params is cleared first, so the _site check below passes only if agreeing rebuilt it.
        AppConfig.params = null;
        Dialog dialog = consentDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("1", AppConfig.getStringPref("LastShowPrivacyPolicyDialogVersion", ""));
        assertEquals("ajs", AppConfig.params.get("_site"));
        Intent next = shadowOf(FVApp.instance).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The post-consent init pointed the native client at the server: a sign-in works.
        signIn(ACCOUNT, PASSWORD);
    }

    @Test
    public void aCachedLoginOpensTheMainScreen() {
        signIn(ACCOUNT, PASSWORD);
        launch();
        // Idling the main looper for a second lets any delayed step of the splash run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(FVApp.instance).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theNextStartSendsTheSavedCrashReportAndShowsNoToast() throws Exception {
        // The crash saves its report; the process ends before the upload.
        Method saveReport = CrashHandler.class.getDeclaredMethod("saveReport", Throwable.class);
        saveReport.setAccessible(true);
        saveReport.invoke(CrashHandler.getInstance(), new IllegalStateException("crashed at the first start"));

        // The next start, with the consent given, also starts the analytics SDK.
        FVApp.instance.onCreate();
        idleUntil(() -> server.crashReports().size() == 1);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("crashed at the first start", new JSONObject(server.crashReports().get(0)).getString("FV_EXCEPTION"));
        // No file ending in .CrashReport may remain, which shows the start deletes the report once
        // it is sent.
        assertEquals(0, FVApp.instance.getFilesDir().list((dir, name) -> name.endsWith(".CrashReport")).length);
    }
}
