/*
 * Checks update information, prompts the user, downloads the package file and starts the system
 * installer. checkForUpdate picks the required URL, which makes the update mandatory, or else the
 * optional one, and rate-limits automatic checks. Its install action calls launch, which starts
 * this activity in a new task with the URL and checksum as extras. onCreate asks for storage
 * permission if needed, then startDownload runs a DownloadTask that reuses a file already passing
 * its checksum or fetches it through FVNetClient. The task's callbacks drive onDownloadProgress,
 * which moves the progress bar and, when done, opens the installer or shows the error; the static
 * downloadRunning flag blocks a second download.
 */
package com.garralia.android.aijiasuclient.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.garralia.android.aijiasuclient.FVApp;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.model.UpdateInfo;
import com.garralia.android.aijiasuclient.vpn.VpnManager;
import com.garralia.android.util.DialogHelper;
import com.garralia.android.util.FileVerifier;
import app.util.Logger;
import app.util.StringUtils;
import com.garralia.android.fvcore.FVNetClient;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateActivity extends Activity implements DialogInterface.OnCancelListener
{
	/**
	 * Last percentage reached, kept so a dialog rebuilt in onResume starts where the old one
	 * stopped.
	 */
	private int progress;
	/**
	 * Stops onResume from building a new dialog once the task has ended.
	 */
	private boolean downloadFinished;
	private ProgressDialog progressDialog;
	/**
	 * Static, so it is seen by launch, checkForUpdate and every instance; set in startDownload and
	 * cleared only when the task reports it is done.
	 */
	private static AtomicBoolean downloadRunning = new AtomicBoolean(false);
	private DownloadTask downloadTask;

	// for checkForUpdate
	private static DialogHelper updateDialog;
	/**
	 * Starts at 0, so the first automatic check always passes the interval test; only the dismiss
	 * path updates it.
	 */
	private static long lastCheckTime = 0;

	private static boolean hasStoragePermission(Context context)
	{
		// Below API 23 the permission is granted at install time, so no runtime check is made.
		return android.os.Build.VERSION.SDK_INT < 23 ||
				ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!hasStoragePermission(this)) {
			// Request code 100 is matched in onRequestPermissionsResult, which starts the download
			// once the permission is granted.
			ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
		} else {
			startDownload();
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface)
	{
		// Sets the cancelled flag, so if a completion callback still arrives, onDownloadProgress
		// skips the installer and the error message and just finishes.
		downloadTask.cancel();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onPause dismisses the dialog, so each resume rebuilds it and restores the saved
		// progress.
		if (progressDialog == null && !downloadFinished) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.title_auto_updater);
			progressDialog.setMessage(getString(R.string.prompt_update_downloading));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setProgress(progress);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	protected void onDownloadProgress(boolean done)
	{
		if (done) {
			// Cleared before the outcome is handled, so a new update can start after an error as
			// well.
			downloadRunning.set(false);
			downloadFinished = true;
			if (!downloadTask.isCancelled()) {
				if (downloadTask.error == null) {
					// The VPN connection is dropped before the installer opens.
					VpnManager.getInstance().disconnect();
					downloadTask.openInstaller();
				} else {
					DialogHelper.showMessage(String.format(getString(R.string.prompt_update_failed), downloadTask.error));
				}
			}
			finish();
		} else {
			if (progressDialog != null) {
				// Null while the total size is unknown, which leaves the bar where it was.
				Double result = downloadTask.getProgressPercent();
				if (result != null) {
					progress = result.intValue();
					progressDialog.setProgress(progress);
				}
			}
		}
	}

	private static void launch(String url, String fileChecksum)
	{
		// A launch made while a download is running is ignored.
		if (downloadRunning.get()) return;

		Intent intent = new Intent(FVApp.context, UpdateActivity.class);
		// The extras are keyed by the class name plus ".url" and ".checksum", matching the keys
		// startDownload reads through getClass().getName().
		intent.putExtra(UpdateActivity.class.getName() + ".url", url);
		intent.putExtra(UpdateActivity.class.getName() + ".checksum", fileChecksum);
		// A new-task flag is needed because the start comes from the application context, not from
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FVApp.context.startActivity(intent);
	}

	public static boolean isInstalledFromPlayStore()
	{
		String installer = FVApp.context.getPackageManager().getInstallerPackageName(FVApp.context.getPackageName());
		// Compares the installing package's name; an unknown installer, which yields null, gives
		// false.
		return "com.android.vending".equals(installer);
	}

	public static boolean isUpdateAllowed()
	{
		return !"ff".equals("") || isInstalledFromPlayStore();
	}

	// Opens the store page; returns true only if the web page had to be opened instead of the market link.
	public static boolean isMarketUrlUnavailable()
	{
		if (FVApp.instance.openUrl(getPlayStoreUrl())) return false;
		return FVApp.instance.openUrl(getWebStoreUrl());
	}

	public static void checkForUpdate(UpdateActivity.CheckType checkType, UpdateInfo info)
	{
		String theURL = info.requiredUrl;
		String theChecksum = info.checksum;
		boolean isMandatory = false;

		// A non-empty required URL makes the update mandatory; otherwise the optional URL is used,
		// with the same checksum field in both cases.
		if (!StringUtils.isEmpty(theURL)) {
			isMandatory = true;
		}
		if (StringUtils.isEmpty(theURL)) {
			theURL = info.optionalUrl;
			theChecksum = info.checksum;
		}

		// With no URL, only a user-started check reports that the app is already the latest
		// version; automatic checks stay silent.
		if (StringUtils.isEmpty(theURL)) {
			if (checkType == UpdateActivity.CheckType.User)
				DialogHelper.showMessage(R.string.prompt_already_latest_version);
			return;
		}

		if (checkType == UpdateActivity.CheckType.Auto) {
			// For example, after a dismissal an automatic mandatory prompt is held back for 2
			// hours and an optional one for 3 days; Math.abs measures a clock moved backwards as
			// elapsed distance too.
			long checkInterval = isMandatory ? AlarmManager.INTERVAL_HOUR * 2 : AlarmManager.INTERVAL_DAY * 3;
			if (Math.abs(System.currentTimeMillis() - lastCheckTime) < checkInterval) return;
		}

		// Avoids stacking a second prompt or offering an update while a download is in progress.
		if ((updateDialog != null && updateDialog.isShowing()) || downloadRunning.get()) {
			Logger.info("UpdateActivity", "another update task is running");
			return;
		}

		int promptMessage = isMandatory ? R.string.prompt_update_required : R.string.prompt_update_optional;
		String message = String.format(FVApp.context.getString(promptMessage), FVApp.context.getString(R.string.app));
		// Runs on cancel or "no": drops the dialog reference and records the time, so automatic
		// checks wait out the interval.
		Runnable dismissDialog = new Runnable()
		{
			@Override
			public void run()
			{
				updateDialog = null;
				lastCheckTime = System.currentTimeMillis();
			}
		};

		updateDialog = DialogHelper.create().setTitle(R.string.prompt_update)
				.setMessage(message).setCancelable(true, dismissDialog).setNegativeButton(R.string.action_no, dismissDialog);

		final String url = theURL;
		final String checksum = theChecksum;
		String marketName = null;
		String marketUrl = null;
		String webUrl = null;
		// Only a Play Store install sets a market name, which adds a store button; every other
		// installer gets just the download choice.
		String installer = FVApp.context.getPackageManager().getInstallerPackageName(FVApp.context.getPackageName());
		if ("com.android.vending".equals(installer)) {
			marketName = "Google Play";
			marketUrl = getPlayStoreUrl();
			webUrl = getWebStoreUrl();
		} else if ("com.amazon.venezia".equals(installer)) {
			Logger.warn("unknown market: " + installer);
		}

		final String playMarketUrl = marketUrl;
		final String playWebUrl = webUrl;

		// Without storage permission it first explains why, then launches anyway, and the new
		// activity's onCreate requests the permission.
		Runnable install = new Runnable()
		{
			@SuppressLint("StringFormatInvalid")
			@Override
			public void run() {
				updateDialog = null;

				Context context = FVApp.instance;

				if (!hasStoragePermission(context)) {
					String msg = context.getString(R.string.message_storage_permission,
							context.getString(R.string.app));
					DialogHelper.create().setMessage(msg).setPositiveButton(R.string.action_ok, new Runnable() {
						@Override
						public void run() {
							launch(url, checksum);
						}
					}).show();
					return;
				}

				launch(url, checksum);
			}
		};

		if (StringUtils.isNotEmpty(marketName)) {
			// The store button tries the market link first and falls back to the web page if that
			// fails.
			updateDialog.setPositiveButton(R.string.action_download_install, install).setNeutralButton(marketName, new Runnable() {
				@Override
				public void run() {
					updateDialog = null;
					if (!FVApp.instance.openUrl(playMarketUrl)) {
						FVApp.instance.openUrl(playWebUrl);
					}
				}
			});
		} else {
			updateDialog.setPositiveButton(R.string.action_yes, install);
		}
		updateDialog.show();
	}

	private void startDownload()
	{
		// A second instance closes itself while another download is running.
		if (downloadRunning.get()) {
			finish();
		} else {
			downloadRunning.set(true);
			Intent intent = getIntent();
			String url = intent.getStringExtra(getClass().getName() + ".url");
			String checksum = intent.getStringExtra(getClass().getName() + ".checksum");
			downloadTask = new DownloadTask(url, checksum, getPackageName() + ".apk");
			downloadTask.start();
		}
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			// On denial the activity closes and explains; downloadRunning stays false because no
			// download was started.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startDownload();
			} else {
				this.finish();
				String msg = getString(R.string.message_storage_permission_denied, getString(R.string.app));
				DialogHelper.create().setMessage(msg).setPositiveButton(R.string.action_ok, null).show();
			}
		}
	}

	public enum CheckType
	{
		Auto, User
	}


	public static String getPlayStoreUrl() {
		return "market://details?id=com.garralia.android.aijiasuclient";
	}
	
	public static String getWebStoreUrl() {
		return "https://play.google.com/store/apps/details?id=com.garralia" +
				".android.aijiasuclient";
	}

	/**
	 * Inner class, so its callbacks go straight to the enclosing activity's onDownloadProgress and
	 * resources.
	 */
	class DownloadTask implements FVNetClient.ProgressCallback
	{
		private long receivedBytes = 0;
		private long totalBytes = 0;
		private String url;
		private String checksum;
		private String filePath;
		private boolean cancelled = false;
		public String error;
		private int requestId;

		DownloadTask(String url, String checksum, String fileName)
		{
			this.url = url;
			this.checksum = checksum;
			// From API 24 the file goes into a Downloads folder under the app's private files,
			// which is why openInstaller then uses a FileProvider URI; older versions use the
			// public Downloads folder.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				this.filePath = UpdateActivity.this.getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + fileName;
			} else {
				this.filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName;
			}
		}

		void start()
		{
			File file = new File(filePath);
			File parent = file.getParentFile();
			// The parent folder is created first so the client can write the file there.
			parent.mkdirs();
			if (file.exists()) {
				// An existing file that matches the checksum is reused and reported done without
				// any network request, so the installer opens and the activity finishes straight
				// from onCreate.
				if (FileVerifier.verify(checksum, file)) {
					error = null;
					onDownloadProgress(true);
					return;
				} else {
					// A mismatching file is deleted so the download starts from scratch.
					file.delete();
				}
			}
			// The request id is kept so cancel can stop this request.
			requestId = FVNetClient.NewRequest().url(url).localFilePath(filePath).reportProgress(true).execute(this);
		}

		Double getProgressPercent()
		{
			// Example: 2,500,000 of 10,000,000 bytes gives 25.0; a total of 0 or less means the
			// size is unknown and gives null.
			if (totalBytes <= 0)
				return null;
			else
				return ((double) receivedBytes) * 100 / totalBytes;
		}

		void openInstaller()
		{
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				// A content URI needs read permission granted to the installer, and the authority
				// must match the app's declared FileProvider, or getUriForFile fails.
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileProvider.getUriForFile(UpdateActivity.this,
						"com.garralia.aijiasuclient.fileprovider", new File(filePath));
			} else {
				uri = Uri.fromFile(new File(filePath));
			}
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(install);
		}

		void cancel()
		{
			cancelled = true;
			FVNetClient.Instance().httpRequestCancel(requestId);
		}

		boolean isCancelled()
		{
			return cancelled;
		}

		@Override
		public void onNetClientProgress(FVNetClient.ResponseInfo responseInfo)
		{
			// Byte counts are updated on every callback, before the completion check.
			receivedBytes = responseInfo.receivedLength;
			totalBytes = responseInfo.contentLength;
			if (responseInfo.isOver) {
				if (responseInfo.isOverSucceeded()) {
					File file = new File(filePath);
					// A completed download still fails with "Bad checksum" if the file does not
					// verify.
					error = FileVerifier.verify(checksum, file) ? null : "Bad checksum";
				} else {
					// A FileFailed error is shown as the no-space-left message; every other
					// failure gets a generic text.
					if (responseInfo.overError ==  FVNetClient.OverError.FileFailed) {
						error = getString(R.string.prompt_no_space_left_on_device);
					} else {
						error = "Download failed";
					}
				}
			}
			// Every callback is forwarded, and isOver decides whether it is treated as progress or
			// as completion.
			onDownloadProgress(responseInfo.isOver);
		}
	}
}
