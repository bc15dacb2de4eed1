/*
 * Shows a splash screen for one second, then opens a screen and closes itself. It opens
 * GuideActivity when the "GuideVersion" setting is negative, otherwise MainActivity for a
 * logged-in user or LoginActivity for everyone else. The delayed task is posted in onResume and
 * removed in onPause, so leaving within the second cancels navigation, and returning starts the
 * full delay again.
 */
package com.garralia.android.aijiasuclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.garralia.android.aijiasuclient.AppConfig;
import com.garralia.android.fvcore.FVNetClient;

public class SplashActivity extends AppCompatActivity
{
	private Handler handler;
	private Runnable navigateTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With the default of 0, a missing setting takes the login or main path instead of the
		// guide.
		final int guideVersion = AppConfig.getInt("GuideVersion", 0);

		handler = new Handler();
		navigateTask = new Runnable() {
			@Override
			public void run() {
				if (guideVersion >= 0) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					android.content.Intent intent;
					if (FVNetClient.mResponseUserLogin.isLoggedIn())
						intent = new android.content.Intent(SplashActivity.this, MainActivity.class);
					else
						intent = new android.content.Intent(SplashActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					startActivity(new android.content.Intent(SplashActivity.this, GuideActivity.class));
				}
				// Finishing here removes the splash from the back stack, so Back does not return
				// to it.
				finish();
			}
		};
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (handler != null && navigateTask != null) {
			handler.postDelayed(navigateTask, 1000);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (handler != null && navigateTask != null) {
			handler.removeCallbacks(navigateTask);
		}
	}

}
