/*
 * Replaces the process-wide uncaught exception handler so that a crash is written as a JSON report
 * file in the app's private files directory, then a background thread posts the reports found
 * there to a report host and deletes them. init must run before any crash, since saveReport and
 * run both use the stored context. After saving, the crashing thread pauses five seconds and ends
 * the process with exit code 1. Only a DeadSystemException goes to the earlier handler instead,
 * and only when one existed.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.DeadSystemException;
import android.util.Log;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvcore.FVNetClient;

import app.config.AppConfig;
import app.config.SettingsHolder;
import defaults.DefaultConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler, Runnable {

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    /**
     * Handler that was installed before init, kept so that a DeadSystemException can be passed on
     * to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Returns whether the crash was handled here: true sends uncaughtException down the
     * pause-and-exit path, and false lets the earlier handler take it. A null throwable counts as
     * handled without writing a report.
     */
    private boolean handleException(Throwable exception) {
        if (exception == null) {
            Logger.debug("CrashHandler", "handleException --- ex==null");
            return true;
        }

        // DeadSystemException was added in API 24 (N), so the version check comes before the
        // instanceof test that names that class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && exception instanceof DeadSystemException) {
            Logger.warn("CrashHandler", "handleException --- ex==DeadSystemException, no need to handle");
            return false;
        }

        // The report file must be on disk before the reporter thread starts, because run reads
        // reports back from the files directory.
        saveReport(exception);
        startReporter();
        return true;
    }

    /**
     * Adds one key and silently drops it when JSONObject rejects the value, so one bad field
     * cannot stop the whole report.
     */
    private void putSafely(JSONObject jsonObject, String name, Object value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Sends the report text as the data parameter of a crash_report command, form-encoded, to
     * client.php on a host picked at random from DefaultConfig.reportHosts. For example, with
     * three hosts and nextInt(3) returning 2, the third host is used unless the login URL setting
     * overrides it.
     */
    private void postReport(String reportMessage) {
        Random random = new Random();
        String randomHost = DefaultConfig.reportHosts[random.nextInt(DefaultConfig.reportHosts.length)];
        // Reports follow the login address where the CustomLoginUrl setting replaces it.
        String customLoginUrl = AppConfig.getStringPref("CustomLoginUrl", "");
        if (StringUtils.isNotEmpty(customLoginUrl)) randomHost = customLoginUrl;

        Map<String, String> params = new HashMap<>();
        params.put("_site", "ajs");
        params.put("_v", "4.11.2.2");
        params.put("_m", "android");

        params.put("cmd", "crash_report");
        params.put("data", reportMessage);

        String content = CommonUtils.buildQueryString(params);
        FVNetClient.NewRequest()
                .url(CommonUtils.joinUrl(randomHost, "client.php"))
                .post(content)
                .execute(new FVNetClient.ProgressCallback() {
                    @Override
                    public void onNetClientProgress(FVNetClient.ResponseInfo response) {
                        // the response is not checked
                        Log.i("CrashHandler", "crash report posted");
                    }
                });
    }

    /**
     * Builds one JSON object with the time, campaign, user name, exception message, stack trace,
     * installer, language, fixed build values and every readable static field of Build, then
     * writes it to a file named crash-<yyyyMMdd>-<millis>.CrashReport. The millis value is the
     * same one stored as FV_TIME.
     */
    private void saveReport(Throwable exception) {
        JSONObject jsonObject = new JSONObject();
        long now = System.currentTimeMillis();
        putSafely(jsonObject, "FV_TIME", "" + now);

        putSafely(jsonObject, "FV_UTM_CAMPAIGN", AppConfig.utmCampaign);
        putSafely(jsonObject, "FV_USER_NAME", FVNetClient.mResponseApiLoginSync.userName);
        putSafely(jsonObject, "FV_EXCEPTION", exception.getMessage());
        putSafely(jsonObject, "FV_STACK_TRACE", Log.getStackTraceString(exception));

        // The installer and locale lookups sit in their own try, so a failure there skips only
        // those two keys.
        try {
            String installer = FVApp.appContext.getPackageManager().getInstallerPackageName(FVApp.appContext.getPackageName());
            putSafely(jsonObject, "FV_INSTALLER", StringUtils.nullToEmpty(installer));
            String localeLanguage = Locale.getDefault().getLanguage();
            putSafely(jsonObject, "FV_LOCALE_LANGUAGE", localeLanguage);
        } catch (Throwable ignore) {
        }

        putSafely(jsonObject, "BuildConfig.APPLICATION_ID", "com.garralia.android.aijiasuclient");
        putSafely(jsonObject, "BuildConfig.DEBUG", Boolean.FALSE);
        putSafely(jsonObject, "BuildConfig.BUILD_TYPE", "release");
        putSafely(jsonObject, "BuildConfig.VERSION_NAME", "4.11.2.2");
        putSafely(jsonObject, "BuildConfig.VERSION_CODE", 121);

        putSafely(jsonObject, "Build.VERSION.RELEASE", Build.VERSION.RELEASE);
        putSafely(jsonObject, "Build.VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);
        putSafely(jsonObject, "Build.VERSION.CODENAME", Build.VERSION.CODENAME);
        putSafely(jsonObject, "Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);

        // Reflection over Build's declared fields; a field that fails is logged and skipped, and
        // each value is stored as a string.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                jsonObject.put("Build." + field.getName(), "" + CommonUtils.toJsonValue(value));
            } catch (Throwable e2) {
                Logger.error("CrashHandler", "Error while collect crash info", e2);
            }
        }

        String info = jsonObject.toString();
        String time = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String fileName = "crash-" + time + "-" + now + ".CrashReport";

        // MODE_PRIVATE writes into the app's own files directory, which is the directory run lists
        // reports from.
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(info.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.error("CrashHandler", "an error occurred while writing report file ...", e);
        } finally {
            IoUtils.closeQuietly(fos);
        }

        Logger.log("app crash:\n" + Log.getStackTraceString(exception));
    }

    /**
     * Keeps the previous default handler before installing this one, so that exceptions can still
     * be handed to it later.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Each call starts a new thread named CrashReporter that runs run.
     */
    public void startReporter() {
        new Thread(this, "CrashReporter").start();
    }

    @Override
    public void run() {
        // With the debugReport setting on, a report whose text is "debug" is posted first on every
        // run.
        if (SettingsHolder.settings.debugReport) {
            postReport("debug");
        }

        // Only names ending in .CrashReport are picked up, which matches the names saveReport
        // writes; File.list returns null when the directory cannot be read.
        String[] crReports = context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".CrashReport");
            }
        });

        // Only the first listed file is posted, but every listed file is deleted. For three report
        // files, one report is sent and all three are removed.
        if (crReports != null && crReports.length > 0) {
            for (int i = 0; i < crReports.length; i++) {
                File cr = new File(context.getFilesDir(), crReports[i]);
                if (i == 0)
                    postReport(IoUtils.readFile(cr));

                cr.delete();
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // A false result from handleException hands the exception to the earlier handler when
        // there is one; every other case waits and exits.
        if (!handleException(exception) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, exception);
        } else {
            try {
                // The five-second sleep gives the CrashReporter thread time to post before
                // System.exit ends the process.
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                // ignored
            }
            System.exit(1);
        }
    }

}
