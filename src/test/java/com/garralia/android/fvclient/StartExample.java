package com.garralia.android.fvclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;

/**
 * The README's start: launches the app as its launcher would, with the stand-in API server on
 * 127.0.0.1, prints what the first screen shows, agrees to the privacy policy and prints the
 * screen that opens next.
 */
public class StartExample extends AppTest {
    @Test
    public void start() {
        AppConfig.removePref("LastShowPrivacyPolicyDialogVersion");
        System.out.println("API server: " + server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog title: " + ((TextView) dialog.findViewById(R.id.textTitle)).getText());
        TextView message = (TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.layoutContent)).getChildAt(0);
        System.out.println("Message: " + message.getText());
        System.out.println("Buttons: [" + ((TextView) dialog.findViewById(R.id.negativeButton)).getText()
                + "] [" + ((TextView) dialog.findViewById(R.id.positiveButton)).getText() + "]");
        dialog.findViewById(R.id.positiveButton).performClick();
        System.out.println("Agreed; next screen: "
                + shadowOf(FVApp.instance).getNextStartedActivity().getComponent().getShortClassName());
    }
}
