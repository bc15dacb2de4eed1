/*
 * Bootstraps the application process. It sets static handles, loads the fvcore native library,
 * installs the crash handler and a notification channel, and settles the distribution campaign
 * from saved preferences or remote config. In the main process it also starts the analytics SDKs,
 * but only once the saved privacy-dialog flag is "1"; other processes only build the request
 * configuration. initAppConfig fills the static request maps in AppConfig, which addUrlParams and
 * buildLoginUrl then attach to outgoing URLs. The activity lifecycle callbacks keep
 * MessageDialog's current activity and its pending dialogs in step with activities as they appear
 * and go away. getSharedPreferences hands out one cached wrapper per preference name.
 */
package com.garralia.android.fvclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.widget.FVAppWidgetProvider;
import com.garralia.android.fvcore.FVCore;
import com.garralia.android.fvcore.FVNetClient;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectionUtil;
import unnamed.MessageDialog;
import app.util.StringUtils;
import unnamed.Analytics;
import app.settings.AppSettings;
import remoteconfig.RemoteConfig;
import unnamed.PrivacyPolicyGrant;
import unnamed.RequestParams;
import app.util.Logger;
import app.util.CommonUtils;
import unnamed.ServerUrls;
import unnamed.CachedPreferences;
import util.DeviceInfo;
import app.config.AppConfig;
import app.util.CrashHandler;

public class FVApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * These three statics are set at the start of onCreate; they are null before that.
     */
    public static FVApp instance;
    public static Handler mainHandler;
    public static Context appContext;

    /**
     * Posting requires mainHandler, so this works only after onCreate has run.
     */
    public static void runOnMainThread(Runnable runnable) { mainHandler.post(runnable); }

    public static String addUrlParams(String url) {
        if (StringUtils.isEmpty(url)) return "";
        String anchor = "";
        // The part after the first '#' is set aside so parameters go into the query, not the
        // fragment.
        if (url.contains("#")) {
            // Limit 2 keeps any later '#' inside the fragment: "a#b#c" gives url "a" and anchor
            // "#b#c".
            String[] urlParts = url.split("#", 2);
            url = urlParts[0];
            anchor = "#" + urlParts[1];
        }
        // AppConfig.signedParams is built by initAppConfig, so this depends on that having run.
        url = CommonUtils.appendQueryParams(url, AppConfig.signedParams);
        return url + anchor;
    }

    public static String buildLoginUrl(String url) {
        if (StringUtils.isEmpty(url)) return "";
        String anchor = "";
        // Only URLs starting with one of the two login prefixes are rewritten; any other URL is
        // returned unchanged.
        if (StringUtils.startsWith(url, AppConfig.loginUrlPrefix) || StringUtils.startsWith(url, AppConfig.loginUrlAltPrefix)) {
            if (url.contains("#")) {
                String[] urlParts = url.split("#", 2);
                url = urlParts[0];
                anchor = "#" + urlParts[1];
            }
            url = CommonUtils.appendQueryParams(url, AppConfig.shortSignedParams);
            // The login token is attached only when it is non-empty, and it is URL-encoded first.
            String loginKey = FVNetClient.mResponseApiLoginSync.loginToken;
            if (!StringUtils.isEmpty(loginKey)) {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run.
                try { loginKey = URLEncoder.encode(loginKey, "UTF-8"); } catch (UnsupportedEncodingException uee) {}
                url = CommonUtils.appendQuery(url, "_client_login=" + loginKey);
            }
        }
        return url + anchor;
    }

    /**
     * This build belongs to the ajs site, which is neither the fly channel (free use counted in
     * connections) nor the global channel (language from the device locale).
     */
    public static boolean isFlyChannel() { return false; }

    public static boolean isGlobalChannel() { return false; }

    /** Sign-in is not limited to phone numbers in this build, so email accounts are accepted. */
    public static boolean isRestrictedAccountMode() { return false; }

    /** Tells the pages which site and version of the app loads them. */
    public final void appendUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        // The suffix is appended to the WebView's current string, so calling this twice on one
        // WebView adds it twice.
        webView.getSettings().setUserAgentString(userAgent + " ajs/" + AppConfig.appVersion);
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This applies only to OPPO devices on API 23.
        if (StringUtils.equalsIgnoreCase("OPPO", Build.MANUFACTURER) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            try {
                // Reflection fetches the stop method from the watchdog's superclass and the static
                // INSTANCE field. It invokes stop on that instance, so a finalizer that runs too
                // long no longer trips the watchdog timeout. Any failure is printed and startup
                // continues.
                Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                method.setAccessible(true);
                Field field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                Object object = field.get(null);
                method.invoke(object);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final void initAppConfig() {
        // This reads the static instance rather than this, so it relies on onCreate having set
        // FVApp.instance first.
        FVApp app = FVApp.instance;
        // 应用版本
        AppConfig.appVersion = "4.12.2.0";
        // Android ID
        try { AppConfig.deviceId = Settings.Secure.getString(app.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID); }
        catch (Exception e) { AppConfig.deviceId = ""; }
        // 固定参数
        AppConfig.baseParams = new HashMap<>();
        AppConfig.baseParams.put("_site", "ajs");
        AppConfig.baseParams.put("_v", AppConfig.appVersion);
        AppConfig.baseParams.put("_m", "android");
        AppConfig.baseParams.put("_os_ver", Build.VERSION.RELEASE);
        AppConfig.baseParams.put("_os_dev", DeviceInfo.getDeviceName());
        AppConfig.baseParams.put("_os_hw", Build.HARDWARE);
        AppConfig.baseParams.put("_os_did", AppConfig.deviceId);
        AppConfig.baseParams.put("_os_lang", DeviceInfo.getLanguage());
        // Time zone offset as signed hhmm, e.g. 800 or -530
        int offsetMinutes = TimeZone.getDefault().getRawOffset() / 60000;
        int sign = 1;
        if (offsetMinutes < 0) {
            offsetMinutes = -offsetMinutes;
            sign = -1;
        }
        AppConfig.baseParams.put("_tz", "" + ((offsetMinutes % 60 + offsetMinutes / 60 * 100) * sign));
        // 设备指纹
        Context baseContext = app.getBaseContext();
        HashMap<String, String> dims = new HashMap<>();
        try {
            // Only one dimension is collected; if the lookup throws, the map stays empty and an
            // empty query string is stored.
            dims.put("asid", Settings.Secure.getString(baseContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {}
        AppConfig.baseParams.put("_os_dim", CommonUtils.buildQueryString(dims));
        RemoteConfig config = AppConfig.getRemoteConfig();
        // parseBoolean is true only for "true" in any case, so a missing key reads as false. With
        // no remote config, all four flags keep their previous values.
        if (config != null) {
            Map params = config.getValues();
            AppConfig.appUpdateDisabled = Boolean.parseBoolean((String) params.get("appUpdateDisabled"));
            AppConfig.reportAppsListDisabled = Boolean.parseBoolean((String) params.get("reportAppsListDisabled"));
            AppConfig.promptSpecifyAppsPermission = Boolean.parseBoolean((String) params.get("promptSpecifyAppsPermission"));
            AppConfig.noOtherWaysToPurchase = Boolean.parseBoolean((String) params.get("noOtherWaysToPurchase"));
        }
        // _vrf takes AppConfig.utmCampaign, which onCreate resolves before any call to this
        // method.
        AppConfig.baseParams.put("_vrf", AppConfig.utmCampaign);
        // 应用市场
        AppConfig.installerMarket = CommonUtils.getInstallerPackage(app, app.getPackageName());
        // Only the Play Store and Amazon installer packages are shortened; any other package name
        // is sent as is.
        if (AppConfig.installerMarket.equals("com.android.vending")) AppConfig.installerMarket = "google";
        else if (AppConfig.installerMarket.equals("com.amazon.venezia")) AppConfig.installerMarket = "amazon";
        AppConfig.baseParams.put("_inst_mkt", AppConfig.installerMarket);
        // 固定参数
        AppConfig.baseParams.put("_lang", "zh_cn");
        AppConfig.params = Collections.unmodifiableMap(new RequestParams(AppConfig.baseParams));
        // 页面URL固定参数
        RequestParams params = new RequestParams();
        params.addParam((String) AppConfig.params.get("_site"), "_site");
        params.addParam((String) AppConfig.params.get("_m"), "_m");
        params.addParam((String) AppConfig.params.get("_v"), "_v");
        params.addParam((String) AppConfig.params.get("_os_ver"), "_os_ver");
        params.addParam((String) AppConfig.params.get("_os_dev"), "_os_dev");
        params.addParam((String) AppConfig.params.get("_os_hw"), "_os_hw");
        params.addParam((String) AppConfig.params.get("_lang"), "_lang");
        params.addParam((String) AppConfig.params.get("_inst_mkt"), "_inst_mkt");
        params.addParam((String) AppConfig.params.get("_vrf"), "_vrf");
        AppConfig.signedParams = Collections.unmodifiableMap(params);
        // 登录请求固定参数
        params = new RequestParams();
        params.addParam((String) AppConfig.params.get("_site"), "_site");
        params.addParam((String) AppConfig.params.get("_v"), "_v");
        params.addParam((String) AppConfig.params.get("_os_ver"), "_os_ver");
        params.addParam((String) AppConfig.params.get("_os_dev"), "_os_dev");
        params.addParam((String) AppConfig.params.get("_os_hw"), "_os_hw");
        params.addParam((String) AppConfig.params.get("_lang"), "_lang");
        params.addParam((String) AppConfig.params.get("_inst_mkt"), "_inst_mkt");
        params.addParam((String) AppConfig.params.get("_vrf"), "_vrf");
        AppConfig.shortSignedParams = Collections.unmodifiableMap(params);
        // 加载 APP Banner URL
        JSONObject jsonObject = null;
        try {
            // A malformed stored banner value falls back to an empty object instead of aborting
            // startup.
            jsonObject = new JSONObject(AppConfig.getStringPref("AppBannerUrlImage", ""));
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        // 登录链接 URL
        String customLoginUrl = AppConfig.getStringPref("CustomLoginUrl", "");
        // A non-empty CustomLoginUrl preference overrides the built-in login endpoint for the net
        // client.
        if (StringUtils.isNotEmpty(customLoginUrl))
            FVNetClient.Instance().appInit(getFilesDir().getAbsolutePath(), customLoginUrl, AppConfig.params);
        else
            FVNetClient.Instance().appInit(getFilesDir().getAbsolutePath(), ServerUrls.URL_API_Login, AppConfig.params);
        // 创建网络缓存目录
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/CacheNetwork";
        File cacheDir = new File(cacheDirPath);
        // A failure to create the cache directory is only logged, and initialisation continues.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Logger.error("failed to create CacheNetwork dir: " + cacheDirPath);
        }
        AppSettings.loadSettings();
    }

    /**
     * In the main process, onCreate builds the request configuration only through this method, so
     * it must run initAppConfig before the SDKs read that configuration.
     */
    public final void initSdks() {
        // 准备参数
        initAppConfig();
        // 同意MobSDK隐私协议
        MobSDK.submitPolicyGrantResult(new PrivacyPolicyGrant(), true);
        // 初始化友盟统计
        Context context = Analytics.instance.app;
        String channel = AppConfig.utmCampaign;
        // Tablets are reported to the analytics SDK as the box device type.
        int deviceType = DeviceInfo.isTablet(context) ? UMConfigure.DEVICE_TYPE_BOX : UMConfigure.DEVICE_TYPE_PHONE;
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channel, deviceType, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        ConnectionUtil.instance.start();
    }

    public final boolean openUrl(int errorMessageRes, String url) {
        try {
            url = buildLoginUrl(url);
            // The URL passes through buildLoginUrl first, so login links carry the short parameter
            // set and the login token.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("can not open url: " + url, e);
            if (errorMessageRes != 0) MessageDialog.showMessageRes(errorMessageRes);
            return false;
        }
    }

    @Override
    public final SharedPreferences getSharedPreferences(String name, int mode) {
        // The platform preferences are fetched on every call, but only the first call for a given
        // name wraps them. Later calls get that same wrapper whatever mode they pass.
        SharedPreferences sharedPreferences = super.getSharedPreferences(name, mode);
        HashMap cache = CachedPreferences.cache;
        CachedPreferences preferences;
        // The shared cache map is the lock, so two threads never create two wrappers for one name.
        synchronized (cache) {
            preferences = (CachedPreferences) cache.get(name);
            if (preferences == null) {
                preferences = new CachedPreferences(sharedPreferences, name);
                cache.put(name, preferences);
            }
        }
        return preferences;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        FVApp.instance = this;
        FVApp.appContext = getApplicationContext();
        FVApp.mainHandler = new Handler(getMainLooper());
        // This must come before any FVCore call; loadLibrary throws if the library is missing,
        // which aborts onCreate.
        System.loadLibrary("fvcore");
        FVCore.nativeLoaded = true;
        Logger.printLevel = android.util.Log.INFO;
        if (FVCore.nativeLoaded) FVCore.LoggerSetPrintLevelNative(android.util.Log.INFO);
        Logger.info("================= App.onCreate =================");
        Logger.info("FVCORE_BUILD_VERSION: " + FVCore.BuildVersion());

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        crashHandler.startReporter();

        // Notification channels exist only from API 26.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = getString(R.string.channel_id_vpn_state);
            String name = getString(R.string.channel_name_vpn_state);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Registering itself makes the callbacks below run for every activity in this process.
        registerActivityLifecycleCallbacks(this);

        // The campaign is looked up in order: the DistChan preference, then the UtmCampaign
        // preference, then remote config. A remote value is saved so later launches take the saved
        // path, and a missing config or campaign gives "".
        String utmCampaign = AppConfig.getStringPref("DistChan", null);
        if (StringUtils.isEmpty(utmCampaign)) utmCampaign = AppConfig.getStringPref("UtmCampaign", null);
        if (StringUtils.isEmpty(utmCampaign)) {
            RemoteConfig config = AppConfig.getRemoteConfig();
            AppConfig.utmCampaign = (config == null || config.getCampaign() == null) ? "" : config.getCampaign();
            if (StringUtils.isNotEmpty(AppConfig.utmCampaign))
                AppConfig.setStringPref("UtmCampaign", AppConfig.utmCampaign);
            Logger.info("apply app UtmCampaign=" + AppConfig.utmCampaign);
        } else {
            AppConfig.utmCampaign = utmCampaign;
            Logger.info("use saved UtmCampaign=" + AppConfig.utmCampaign);
        }

        AppConfig.loadUrls();

        // This must come before initSdks, which reads its context from here.
        Analytics.instance.app = this;

        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AppConfig.utmCampaign);

        String processName = null;
        try {
            ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
                if (processList != null) {
                    // The current process is found by matching its pid. Any failure leaves the
                    // name null, which counts as a non-main process below.
                    for (ActivityManager.RunningAppProcessInfo process : processList) {
                        if (process.pid == android.os.Process.myPid()) {
                            processName = process.processName;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {}
        if (StringUtils.equals(processName, getPackageName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 each process that uses WebView needs its own data directory suffix,
                // set before any WebView is created in it.
                WebView.setDataDirectorySuffix(processName);
            }
            if (StringUtils.equals(AppConfig.getStringPref("LastShowPrivacyPolicyDialogVersion", ""), "1")) {
                initSdks();
            }
            FVAppWidgetProvider.updateAll(null);
        } else {
            // Secondary processes get the request configuration but no SDK start, cache setup
            // aside, or widget update.
            initAppConfig();
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override
    public final void onActivityStarted(Activity activity) { }
    @Override
    public final void onActivityResumed(Activity activity) {
        MessageDialog.currentActivity = activity;
        // Every pending dialog is asked to show on the newly resumed activity.
        for (MessageDialog dialog : (List<MessageDialog>) MessageDialog.dialogs) dialog.showDialog();
        app.util.MessageDialog.onActivityResumed(activity);
    }
    @Override
    public final void onActivityPaused(Activity activity) {
        // The current activity is cleared only when the paused one is that same activity.
        if (activity == MessageDialog.currentActivity) MessageDialog.currentActivity = null;
        for (MessageDialog dialog : (List<MessageDialog>) MessageDialog.dialogs) {
            Object targetActivityClass = dialog.targetActivityClass;
            // A dialog with no target, or with this activity or its class as target, loses its
            // window but stays in the list, so the next resume can show it again.
            if (targetActivityClass == null || targetActivityClass == activity || targetActivityClass == activity.getClass()) {
                if (dialog.dialog != null) {
                    dialog.dialog.dismiss();
                    dialog.dialog = null;
                    // The custom view is detached from its parent because a view that still has a
                    // parent cannot be added to a new dialog window.
                    if (dialog.customView != null && dialog.customView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) (dialog.customView.getParent())).removeView(dialog.customView);
                    }
                }
            }
        }
    }
    @Override
    public final void onActivityStopped(Activity activity) {
        MessageDialog.dismissAllDismissed();
        app.util.MessageDialog.cleanup(activity);
    }
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override
    public final void onActivityDestroyed(Activity activity) {
        app.util.MessageDialog.onActivityDestroyed(activity);
        // Matching dialogs are gathered first, so the scan of MessageDialog.dialogs finishes
        // before any dismiss call. Dialogs with a null target are not matched here.
        List<MessageDialog> dismissDialogs = new ArrayList<>();
        for (MessageDialog dialog : (List<MessageDialog>) MessageDialog.dialogs) {
            Object targetActivityClass = dialog.targetActivityClass;
            if (targetActivityClass == activity || targetActivityClass == activity.getClass()) {
                dismissDialogs.add(dialog);
            }
        }
        if (!dismissDialogs.isEmpty()) {
            for (MessageDialog dialog : dismissDialogs) {
                dialog.dismiss();
            }
            MessageDialog.dismissAllDismissed();
        }
    }
}
