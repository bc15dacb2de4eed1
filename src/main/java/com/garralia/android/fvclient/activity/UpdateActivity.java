/*
 * Runs the in-app client update. A static entry point reads a server response and decides whether
 * to prompt and how. The prompt either opens a store page or launches this activity, which
 * downloads the package, checks its checksum and passes it to the system installer. The static
 * updateRunning flag and activeDialog are shared across calls, so a new prompt or download is
 * dropped while another is active. Postpone state for automatic optional prompts is kept in
 * preferences, keyed by the offered version. The activity asks for storage permission first when
 * needed, shows progress while resumed, and finishes once the download ends.
 */
package com.garralia.android.fvclient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvcore.FVNetClient;

import app.config.AppConfig;
import app.items.ApiResponseBase;
import unnamed.Analytics;
import app.util.DigestUtils;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.StringUtils;
import unnamed.ConnectionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends Activity implements DialogInterface.OnCancelListener {
    public enum UpdateType {Auto, User}

    /**
     * Set when a download starts and cleared when it ends. It is checked before prompting, before
     * launching the activity and before starting a download, so a second request is dropped.
     */
    private static final AtomicBoolean updateRunning = new AtomicBoolean(false);
    /**
     * The update prompt currently shown. A required-update prompt keeps this reference after its
     * buttons are pressed and is not auto-dismissed, so it keeps blocking later prompts while
     * visible.
     */
    private static MessageDialog activeDialog = null;
    /**
     * Last percentage reported, kept so that a progress dialog recreated in onResume starts at the
     * current value.
     */
    private int downloadProgress;
    /**
     * Set once the download ends, so onResume stops recreating the progress dialog.
     */
    private boolean downloadFinished;
    private ProgressDialog progressDialog;
    private DownloadTask downloadTask;
    private long downloadStartTime;

    private static String getMarketUrl() {
        String fmt = "market://details?id=%s";
        return String.format(fmt, "com.garralia.android.aijiasuclient");
    }

    private static String getWebStoreUrl() {
        String fmt = "https://play.google.com/store/apps/details?id=%s";
        return String.format(fmt, "com.garralia.android.aijiasuclient");
    }

    /**
     * Handles both automatic and user-requested checks. A non-empty required URL wins over the
     * optional one. With neither URL, only a user check gets feedback and an automatic check does
     * nothing.
     */
    public static void showUpdateDialog(UpdateType updateType, ApiResponseBase response) {
        if (AppConfig.appUpdateDisabled) return;

        String requiredUrl = response.updateRequired;
        String requiredCheck = response.updateChecksum;
        boolean updateRequired = StringUtils.isNotEmpty(requiredUrl);

        String url = requiredUrl;
        String checksum = requiredCheck;
        if (StringUtils.isEmpty(url)) {
            url = response.updateOptional;
            checksum = response.updateChecksum;
        }
        if (StringUtils.isEmpty(url)) {
            if (updateType == UpdateType.User) {
                MessageDialog.createWithOkRes(AppResources.string.prompt_already_latest_version);
            }
            return;
        }

        String youngVersion = response.latestVersion;
        long maxPostponeDay = 0, lastCancelTime = 0;
        // Postponing applies only to automatic optional prompts. A new latestVersion resets the
        // stored window, leaving maxPostponeDay at 0, so the first prompt for a version always
        // passes the check below.
        if (!updateRequired && updateType == UpdateType.Auto) {
            String postponeVersion = AppConfig.getStringPref("UpdatePostponeVersion", "");
            if (StringUtils.isEqual(postponeVersion, youngVersion)) {
                maxPostponeDay = AppConfig.getLongPref("MaxUpdatePostponeDay", 0);
                lastCancelTime = AppConfig.getLongPref("LastUpdateCancelTime", 0);
            } else {
                AppConfig.setLongPref("MaxUpdatePostponeDay", 0);
                AppConfig.setLongPref("LastUpdateCancelTime", 0);
                AppConfig.setStringPref("UpdatePostponeVersion", youngVersion);
            }
            // Example: after two postpones maxPostponeDay is 7, so the prompt stays hidden until
            // 7*86,400,000 ms have passed since LastUpdateCancelTime. Because of abs, a cancel
            // time in the future is treated like one in the past.
            long diff = Math.abs(System.currentTimeMillis() - lastCancelTime);
            // maxPostponeDay is a long, so the product is computed in long arithmetic; 15 days
            // gives 1,296,000,000 ms.
            if (diff < maxPostponeDay * 24 * 3600 * 1000) return;
        }

        if ((activeDialog != null && activeDialog.isShowing()) || updateRunning.get()) {
            Logger.log("UpdateActivity", "another update task is running");
            return;
        }

        String title = FVApp.appContext.getString(AppResources.string.prompt_update, response.latestVersion);
        String message;
        if (StringUtils.isNotEmpty(response.clientUpdateTips)) {
            message = response.clientUpdateTips;
        } else {
            int resId = updateRequired ? AppResources.string.prompt_update_required : AppResources.string.prompt_update_optional;
            message = String.format(FVApp.appContext.getString(resId), FVApp.appContext.getString(AppResources.string.app));
        }

        // Effectively final copies, so the lambdas can capture the values chosen above.
        long finalMaxPostponeDay = maxPostponeDay;
        Runnable afterPostponeUpdate = () -> postponeUpdate(updateType, finalMaxPostponeDay);
        // A required update can't be dismissed by back or by an outside touch. It gets no "next
        // time" button and stays open after a button press.
        boolean cancelable = !updateRequired;
        activeDialog = MessageDialog.create().setTitle(title).setMessage(message)
                .setCancelable(cancelable, afterPostponeUpdate).setCanceledOnTouchOutside(cancelable);

        if (updateRequired) {
            activeDialog.setAutoDismiss(false);
        } else {
            activeDialog.setNegativeRes(AppResources.string.action_next_time, afterPostponeUpdate);
        }

        String marketUrl = null;
        String webStoreUrl = null;
        String storeName = null;

        // The store button is offered only when the package manager reports the Play Store as the
        // installer.
        PackageManager packageManager = FVApp.appContext.getPackageManager();
        String installer = packageManager.getInstallerPackageName(FVApp.appContext.getPackageName());
        if ("com.android.vending".equals(installer)) {
            marketUrl = getMarketUrl();
            webStoreUrl = getWebStoreUrl();
            storeName = "Google Play";
        }

        String url2 = url;
        String checksum2 = checksum;
        long finalMaxPostponeDay2 = maxPostponeDay;
        // By default, upgrading records the choice and then launches this activity with the chosen
        // URL and checksum.
        Runnable afterUpgradeNow = () -> upgradeNow(updateRequired, updateType, finalMaxPostponeDay2, url2, checksum2);
        if (response.updateInMarket) {
            // The server asks for the update through the store, so upgrading opens its market:
            // page (or the web page) instead of downloading the package.
            afterUpgradeNow = () -> openInStore(updateRequired, getMarketUrl(), getWebStoreUrl());
        }
        // With a store installer, the negative button is set again, this time to open the store
        // listing.
        if (StringUtils.isNotEmpty(storeName)) {
            String finalMarketUrl = marketUrl;
            String finalWebStoreUrl = webStoreUrl;
            activeDialog.setPositiveRes(AppResources.string.action_upgrade_now, afterUpgradeNow)
                    .setNegative(storeName, () -> openInStore(updateRequired, finalMarketUrl, finalWebStoreUrl));
        } else {
            activeDialog.setPositiveRes(AppResources.string.action_upgrade_now, afterUpgradeNow);
        }

        activeDialog.show();
    }

    private static boolean hasStoragePermission(Context context) {
        // Reports the permission as held on every version except API 23, where the runtime check
        // is made.
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isInstalledFromPlayStore() {
        PackageManager packageManager = FVApp.appContext.getPackageManager();
        String installer = packageManager.getInstallerPackageName(FVApp.appContext.getPackageName());
        return "com.android.vending".equals(installer);
    }

    /**
     * Runs when an optional prompt is cancelled or "next time" is pressed. Only automatic prompts
     * advance the backoff; a user check leaves the stored window as it was.
     */
    private static void postponeUpdate(UpdateType updateType, long lastMaxPostponeDay) {
        activeDialog = null;

        if (updateType == UpdateType.Auto) {
            // Postpone interval grows 3 -> 7 -> 15 days and stays at 15
            long maxPostponeDay;
            if (lastMaxPostponeDay == 3) {
                maxPostponeDay = 7;
            } else if (lastMaxPostponeDay == 7) {
                maxPostponeDay = 15;
            } else if (lastMaxPostponeDay == 15) {
                maxPostponeDay = 15;
            } else {
                // Any other prior value, including 0 for a version seen for the first time, starts
                // the backoff at 3 days.
                maxPostponeDay = 3;
            }

            AppConfig.setLongPref("MaxUpdatePostponeDay", maxPostponeDay);
            AppConfig.setLongPref("LastUpdateCancelTime", System.currentTimeMillis());
        }
    }

    private static void upgradeNow(boolean updateRequired, UpdateType updateType, long maxPostponeDay,
                                   String url, String checksum) {
        // A required prompt stays the active dialog, so it keeps blocking new prompts.
        if (!updateRequired) activeDialog = null;
        recordUpgrade(updateType, updateRequired, maxPostponeDay);
        startUpdateActivity(url, checksum);
    }

    private static void openInStore(boolean updateRequired, String marketUrl, String webStoreUrl) {
        if (!updateRequired) activeDialog = null;
        // Tries the market: link first and falls back to the web store page when openUrl reports
        // failure.
        if (!FVApp.instance.openUrl(0, marketUrl)) {
            FVApp.instance.openUrl(0, webStoreUrl);
        }
    }

    /**
     * Saves a JSON record of the upgrade choice in the UpgradeRecord preference. PopupInterval is
     * in seconds and is written only for automatic optional upgrades; for example, 7 days gives
     * 604,800.
     */
    private static void recordUpgrade(UpdateType updateType, boolean updateRequired, long maxPostponeDay) {
        try {
            JSONObject record = new JSONObject();

            String upgradeType;
            if (updateType == UpdateType.User) {
                upgradeType = "manual";
            } else if (updateRequired) {
                upgradeType = "required";
            } else {
                upgradeType = "optional";
                record.put("PopupInterval", maxPostponeDay * 24 * 3600L);
            }

            record.put("UpgradeType", upgradeType);
            record.put("PriorVersion", AppConfig.appVersion);
            // Epoch seconds, while the postpone preferences use milliseconds.
            record.put("UpgradeDatetime", System.currentTimeMillis() / 1000L);

            AppConfig.setStringPref("UpgradeRecord", record.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void startUpdateActivity(String url, String checksum) {
        // Skipped while a download is running. The NEW_TASK flag is set because the activity is
        // started from the application context.
        if (updateRunning.get()) return;

        Intent intent = new Intent(FVApp.appContext, UpdateActivity.class);
        intent.putExtra("com.garralia.android.fvclient.activity.UpdateActivity.url", url);
        intent.putExtra("com.garralia.android.fvclient.activity.UpdateActivity.checksum", checksum);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FVApp.appContext.startActivity(intent);
    }

    /**
     * Reads the URL and checksum that startUpdateActivity put in the launch intent, and downloads
     * to the package name plus ".apk". An instance that finds a download already running finishes
     * at once.
     */
    private void startDownload() {
        if (updateRunning.get()) {
            finish();
            return;
        }
        updateRunning.set(true);

        Intent intent = getIntent();
        String key1 = "com.garralia.android.fvclient.activity.UpdateActivity.url";
        String key2 = "com.garralia.android.fvclient.activity.UpdateActivity.checksum";

        String url = intent.getStringExtra(key1);
        String checksum = intent.getStringExtra(key2);
        String filename = getPackageName() + ".apk";

        downloadTask = new DownloadTask(url, checksum, filename);
        downloadTask.start();
    }

    private void requestStoragePermission(final String permission) {
        // Request code 100 is matched again in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
    }

    private void showStoragePermissionDenied() {
        String msg = getString(AppResources.string.prompt_storage_permission_denied, getString(AppResources.string.app));
        // Both OK and cancel close the activity, since no download can start without the
        // permission.
        MessageDialog.create().setMessage(msg).setPositiveRes(AppResources.string.action_ok, this::finish)
                .setCancelable(true, this::finish).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a rationale is due it is shown before the permission is requested. Without a
        // rationale, the system prompt is shown directly.
        if (hasStoragePermission(this)) {
            startDownload();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Runnable afterOk = () -> requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String msg = getString(AppResources.string.prompt_storage_permission, getString(AppResources.string.app));
            // Cancelling the rationale also goes on to the system request.
            MessageDialog.create().setMessage(msg).setPositiveRes(AppResources.string.action_ok, afterOk)
                    .setCancelable(true, afterOk).show();
        } else {
            requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog cancels the running request. downloadTask is still null
        // while the permission request is pending.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause dismisses the dialog, so it is rebuilt on each resume until the download ends,
        // starting from the last known progress.
        if (progressDialog == null && !downloadFinished) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(AppResources.string.title_auto_updater);
            progressDialog.setMessage(getString(AppResources.string.prompt_update_downloading));
            progressDialog.setIndeterminate(false);
            // Back cancels the download, while a touch outside the dialog does not.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(downloadProgress);
            progressDialog.setOnCancelListener(this);
            progressDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                showStoragePermissionDenied();
            }
        }
    }

    /**
     * With isOver true, the download has ended, either from start() reusing a matching file or
     * from the network callback. With false, the call only updates the progress bar.
     */
    protected void onDownloadStateChanged(boolean isOver) {
        if (isOver) {
            // Clears the shared flag so later updates can proceed, and keeps the progress dialog
            // from returning.
            updateRunning.set(false);
            downloadFinished = true;

            // A cancelled download skips both the install and the error message; the activity
            // simply finishes.
            if (!downloadTask.isCancelled()) {
                if (downloadTask.errorMessage == null) {
                    // On success the VPN is paused and stopped before the installer is launched.
                    ConnectionUtil.manager.pauseVpn();
                    ConnectionUtil.manager.stopVpn();
                    downloadTask.installApk();
                } else {
                    MessageDialog.createWithOk(String.format(getString(AppResources.string.prompt_update_failed),
                            downloadTask.errorMessage));
                }
            }
            finish();
        } else if (progressDialog != null) {
            // Progress is null until a content length is known, and the bar is then left
            // unchanged.
            Double progress = downloadTask.getProgressPercent();
            if (progress != null) {
                downloadProgress = progress.intValue();
                progressDialog.setProgress(downloadProgress);
            }
        }
    }

    /**
     * Downloads one package to a fixed path and reports to the enclosing activity. A null
     * errorMessage after the end means the file passed its checksum.
     */
    class DownloadTask implements FVNetClient.ProgressCallback {
        private final String url;
        private final String checksum;
        private final String filePath;

        private long receivedBytes = 0;
        private long totalBytes = 0;
        private int requestId;
        private boolean cancelled = false;
        public String errorMessage;

        DownloadTask(String url, String checksum, String filename) {
            this.url = url;
            this.checksum = checksum;

            // On API 24 and above the file is kept in app-private storage and shared through a
            // FileProvider. Older versions write to the public Downloads folder, which is what the
            // storage permission covers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.filePath = UpdateActivity.this.getFilesDir().getAbsolutePath() + File.separator +
                        Environment.DIRECTORY_DOWNLOADS + File.separator + filename;
            } else {
                this.filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                        File.separator + filename;
            }
        }

        void cancel() {
            cancelled = true;
            FVNetClient.Instance().httpRequestCancel(requestId);
        }

        boolean isCancelled() {
            return cancelled;
        }

        Double getProgressPercent() {
            // Example: 5,242,880 of 20,971,520 bytes gives 25.0. A zero or unknown total returns
            // null.
            if (totalBytes <= 0) return null;
            return (double) receivedBytes * 100D / totalBytes;
        }

        void start() {
            File ifile = new File(filePath);
            ifile.getParentFile().mkdirs();
            // A file left by an earlier download is reused if it matches the checksum, which skips
            // the network. Otherwise it is deleted and downloaded again.
            if (ifile.exists()) {
                if (DigestUtils.verifyChecksum(checksum, ifile)) {
                    errorMessage = null;
                    onDownloadStateChanged(true);
                    return;
                }
                ifile.delete();
            }

            downloadStartTime = System.currentTimeMillis();
            requestId = FVNetClient.NewRequest()
                    .url(url).localFilePath(filePath).reportProgress(true).execute(this);
        }

        @Override
        public void onNetClientProgress(FVNetClient.ResponseInfo res) {
            receivedBytes = res.receivedLength;
            totalBytes = res.contentLength;

            if (res.isOver) {
                if (res.isOverSucceeded()) {
                    File ifile = new File(filePath);
                    // Even a completed transfer fails if the saved file does not match the
                    // expected checksum.
                    errorMessage = DigestUtils.verifyChecksum(checksum, ifile) ? null : "Bad checksum";
                } else {
                    // A file-write failure is reported to the user as lack of space. Every other
                    // failure, including cancellation, becomes a generic message.
                    if (res.overError == FVNetClient.OverError.FileFailed) {
                        errorMessage = getString(AppResources.string.prompt_no_space_left_on_device);
                    } else {
                        errorMessage = "Download failed";
                    }
                }

                // Failures other than cancellation log their message. A success with a good
                // checksum logs the time spent in milliseconds.
                if (StringUtils.isNotEmpty(errorMessage) && res.overError != FVNetClient.OverError.Canceled) {
                    Map params = new HashMap<String, String>();
                    params.put("failureMessage", errorMessage);
                    Analytics.instance.logEvent("Event_DownloadOver", params);
                } else if (res.isOverSucceeded()) {
                    Map params = new HashMap<String, String>();
                    long timeSpent = System.currentTimeMillis() - downloadStartTime;
                    params.put("timeSpent", String.valueOf(timeSpent));
                    Analytics.instance.logEvent("Event_DownloadOver", params);
                    downloadStartTime = 0;
                }
            }

            onDownloadStateChanged(res.isOver);
        }

        /**
         * Hands the file to the system package installer. On API 24 and above it uses a
         * FileProvider content URI with a read grant, because plain file URIs can't be shared with
         * other apps there.
         */
        void installApk() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(UpdateActivity.this, "com.garralia.android.aijiasuclient.fileprovider", new File(filePath));
            } else {
                uri = Uri.fromFile(new File(filePath));
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            startActivity(intent);
        }
    }

    /**
     * Opens the store listing for rating: the web page when the Play Store is the installer,
     * otherwise the market: link. The resource passed to openUrl is the failure message.
     */
    public static void openRatingPage() {
        String url;
        if (isInstalledFromPlayStore()) {
            url = getWebStoreUrl();
        } else {
            url = getMarketUrl();
        }
        FVApp.instance.openUrl(AppResources.string.prompt_rating_failed, url);
    }
}
