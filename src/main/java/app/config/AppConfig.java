/*
 * Gathers the process-wide settings the app sends and opens. It builds a request parameter map
 * from device details, the installer, the locale and the campaign, then derives several narrower
 * read-only copies of it. It also reads feature flags from the remote config and joins a set of
 * page URLs to one mobile base. initUtmCampaign picks the campaign from saved preferences or the
 * remote config and then calls loadUrls; init copies utmCampaign into _vrf, so it has to run after
 * initUtmCampaign for that value to be set. All state lives in public static fields, and the
 * derived maps change only when buildParamMaps runs again.
 */
package app.config;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.garralia.android.fvclient.FVApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import androidx.navigation.Navigation;

import com.garralia.android.aijiasuclient.R;

import app.items.ApiResponseBase;
import app.prefs.PrefHelper;
import app.settings.AppSettings;
import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigLoader;
import app.util.CommonUtils;
import util.DeviceInfo;
import app.util.Logger;
import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppConfig
{
    private static final String PrefCommon = "PrefCommon";

    /**
     * Mutable source map filled by init; params, signedParams and shortSignedParams are read-only
     * maps derived from it, and they reflect later edits here only after buildParamMaps runs
     * again.
     */
    public static Map baseParams;
    public static Map params;
    public static Map signedParams;
    public static Map shortSignedParams;

    public static String appVersion;
    public static String deviceId;

    /**
     * Chosen by initUtmCampaign and sent as _vrf; it stays null until that method runs.
     */
    public static String utmCampaign;
    /**
     * True only when initUtmCampaign took the campaign from a stored preference (DistChan or
     * UtmCampaign) rather than from the remote config.
     */
    public static boolean usingSavedCampaign;

    public static String installerMarket; // 记录安装来源市场

    public static String webUrl;
    public static String mobileUrl;
    // URLs under these get the login parameters (FVApp.buildLoginUrl).
    public static String loginUrlPrefix;
    public static String loginUrlAltPrefix;

    public static String helpUrl;
    public static String cannotClickOkHelpUrl;
    public static String connectionAuthFailedUrl;
    public static String preventDisconnectUrl;

    public static String profileUrl;
    public static String changePasswordUrl;
    public static String changeEmailUrl;
    public static String changePhoneUrl;
    public static String antiFraudUrl;
    public static String kycVerifyUrl;

    public static String purchaseUrl;
    public static String privacyUrl;
    public static String feedbackUrl;
    public static String packageIntroUrl;

    public static String termsUrl;
    public static String agreementUrl;
    public static String contactUrl;

    public static String usageRecordsUrl;
    public static String myOrdersUrl;

    /**
     * These four flags stay false unless init finds a remote config; a missing key or any value
     * other than true, ignoring case, also gives false, because Boolean.parseBoolean treats null
     * that way.
     */
    public static boolean appUpdateDisabled = false;
    public static boolean reportAppsListDisabled = false;
    public static boolean promptSpecifyAppsPermission = false;
    public static boolean noOtherWaysToPurchase = false;

    /**
     * Parsed from the AppBannerUrlImage preference; it is an empty object when that preference is
     * unset or not valid JSON.
     */
    public static JSONObject bannerConfig;

    public static boolean ready = false;

    /**
     * Cached after the first load; initUtmCampaign reloads it unconditionally, while init and
     * getRemoteConfig load it only when it is still null.
     */
    private static RemoteConfig remoteConfig;

    public static void init()
    {
        FVApp app = FVApp.instance;

        // Built-in version, reported as _v unless the debug fake version below overrides it.
        appVersion = "4.11.2.2";

        deviceId = DeviceInfo.getDeviceId(app.getBaseContext());

        // A non-empty debug fakeVersionName replaces the version in every parameter map and shows
        // a long toast, so the override is visible on the device.
        if (!StringUtils.isEmpty(SettingsHolder.settings.fakeVersionName))
        {
            appVersion = SettingsHolder.settings.fakeVersionName;
            Toast.makeText(app, "FakeVersionName " + appVersion, Toast.LENGTH_LONG).show();
            Logger.warn("in debug mode, force app version to fake one: " + appVersion);
        }

        baseParams = new HashMap();
        baseParams.put("_site", "demo");
        baseParams.put("_v", appVersion);
        baseParams.put("_m", "android");
        baseParams.put("_os_ver", DeviceInfo.getOsVersion());
        baseParams.put("_os_dev", DeviceInfo.getDeviceName());
        baseParams.put("_os_hw", Build.HARDWARE);
        baseParams.put("_os_did", deviceId);
        baseParams.put("_os_lang", DeviceInfo.getLanguage());
        // getRawOffset leaves out daylight saving, so during summer time the sent offset stays at
        // the zone's standard value.
        baseParams.put("_tz", "" + CommonUtils.formatTimeZoneOffset(TimeZone.getDefault().getRawOffset()));
        // The screen size map is flattened into a single query-string value.
        baseParams.put("_os_dim", CommonUtils.buildQueryString(DeviceInfo.getScreenSize(app.getBaseContext())));

        // Normally already loaded by initUtmCampaign; it is loaded here only if it is still null.
        if (remoteConfig == null) {
            remoteConfig = RemoteConfigLoader.load(FVApp.instance);
        }

        if (remoteConfig != null)
        {
            Map config = remoteConfig.getValues();
            appUpdateDisabled = Boolean.parseBoolean((String) config.get("appUpdateDisabled"));
            reportAppsListDisabled = Boolean.parseBoolean((String) config.get("reportAppsListDisabled"));
            promptSpecifyAppsPermission = Boolean.parseBoolean((String) config.get("promptSpecifyAppsPermission"));
            noOtherWaysToPurchase = Boolean.parseBoolean((String) config.get("noOtherWaysToPurchase"));
        }

        // Copies the campaign chosen earlier; if initUtmCampaign has not run yet, this key holds
        // null.
        baseParams.put("_vrf", utmCampaign);

        // getInstallerPackageName can return null, for instance for sideloaded installs, hence
        // nullToEmpty before the equals calls; two store package names become the short market
        // names below, and any other name is sent unchanged.
        installerMarket = StringUtils.nullToEmpty(app.getPackageManager().getInstallerPackageName(app.getPackageName()));
        if (installerMarket.equals("com.android.vending"))
        {
            installerMarket = "google";
        }
        else if (installerMarket.equals("com.amazon.venezia"))
        {
            installerMarket = "amazon";
        }
        baseParams.put("_inst_mkt", installerMarket);

        // Only the global channel follows the device locale: zh with country TW gives zh_tw, any
        // other zh locale such as zh_HK gives zh_cn, and every non-Chinese locale gives en; other
        // channels always send zh_cn.
        if (FVApp.isGlobalChannel())
        {
            if ("zh".equals(Locale.getDefault().getLanguage()))
            {
                if ("TW".equals(Locale.getDefault().getCountry()))
                    baseParams.put("_lang", "zh_tw");
                else
                    baseParams.put("_lang", "zh_cn");
            }
            else
            {
                baseParams.put("_lang", "en");
            }
        }
        else
            baseParams.put("_lang", "zh_cn");

        // Has to come after every baseParams entry above, since the derived maps read baseParams
        // only at this point.
        buildParamMaps();

        try
        {
            // An unset preference yields an empty string, which JSONObject rejects, so a first run
            // lands in the catch and gets an empty object.
            bannerConfig = new JSONObject(getStringPref("AppBannerUrlImage", ""));
        }
        catch (JSONException e)
        {
            bannerConfig = new JSONObject();
        }
    }

    public static List getHistoryAccounts()
    {
        // Reads back the JSON array string that saveHistoryAccounts writes.
        return CommonUtils.parseStringList(getStringPref("HistoryAccountList", ""));
    }

    public static void initUtmCampaign()
    {
        // Always reloads the remote config and replaces any cached copy, so a later init call
        // reuses this instance.
        remoteConfig = RemoteConfigLoader.load(FVApp.instance);

        // 使用渠道中记录的。
        String chan = getStringPref("DistChan", null);

        // 从保存的参数中读取。
        if (StringUtils.isEmpty(chan))
            chan = getStringPref("UtmCampaign", null);

        // Priority is DistChan, then the saved UtmCampaign, then the remote config's campaign; on
        // a first launch with no saved keys the remote campaign is used and stored, so the next
        // launch finds it under UtmCampaign and sets usingSavedCampaign.
        if (StringUtils.isEmpty(chan))
        {
            // Without a remote config the campaign is the empty string, and an empty campaign is
            // not saved.
            utmCampaign = (remoteConfig == null) ? "" : remoteConfig.getCampaign();
            if (StringUtils.isNotEmpty(utmCampaign))
                setStringPref("UtmCampaign", utmCampaign);

            Logger.info("apply app UtmCampaign=" + utmCampaign);
        }
        else
        {
            usingSavedCampaign = true;
            utmCampaign = chan;

            Logger.info("use saved UtmCampaign=" + utmCampaign);
        }

        // init does not call loadUrls, so within this class the URL fields are set only here or
        // through updateUrls.
        loadUrls();
    }

    /**
     * Every preference helper here passes PrefCommon as the store name, so keys such as UrlWeb,
     * UtmCampaign and HistoryAccountList share one namespace.
     */
    public static boolean getBoolPref(String key, boolean defValue)
    {
        return PrefHelper.getBoolean(FVApp.instance, PrefCommon, key, defValue);
    }

    public static int getIntPref(String key, int defValue)
    {
        return PrefHelper.getInt(FVApp.instance, PrefCommon, key, defValue);
    }

    public static long getLongPref(String key, long defValue)
    {
        return PrefHelper.getLong(FVApp.instance, PrefCommon, key, defValue);
    }

    public static String getStringPref(String key, String defValue)
    {
        return PrefHelper.getString(FVApp.instance, PrefCommon, key, defValue);
    }

    /**
     * Loads lazily on first use; if loading yields null, the next call tries again.
     */
    public static RemoteConfig getRemoteConfig()
    {
        if (remoteConfig == null)
            remoteConfig = RemoteConfigLoader.load(FVApp.instance);
        return remoteConfig;
    }

    /** Stores the current time in milliseconds under key. */
    public static void markTime(String key)
    {
        setLongPref(key, System.currentTimeMillis());
    }

    /**
     * Runs a navigation action of the main graph. While "UseLegacyServerPages" is on, the actions
     * to the server groups lead to the legacy server pages instead. An action that does not start
     * from the current page does nothing, as in MainActivity's navigation helpers.
     */
    public static void navigate(Activity activity, int actionId)
    {
        if (AppSettings.getBoolean("UseLegacyServerPages", false)) {
            if (actionId == R.id.action_global_serverGroupsFragment) {
                actionId = R.id.action_global_serversLevelOneFragment;
            } else if (actionId == R.id.action_tabFragment_to_serverGroupsFragment) {
                actionId = R.id.action_tabFragment_to_serversLevelOneFragment;
            }
        }
        // findNavController throws IllegalStateException when mainContent has no NavController,
        // and navigate throws IllegalArgumentException for an action the current destination
        // cannot run; both are dropped, so the caller gets no signal.
        try {
            Navigation.findNavController(activity, R.id.mainContent).navigate(actionId);
        } catch (IllegalArgumentException | IllegalStateException ignored) {
        }
    }

    public static void removePref(String key)
    {
        PrefHelper.remove(FVApp.instance, PrefCommon, key);
    }

    /**
     * Stored as one JSON array string, which getHistoryAccounts parses back into a list.
     */
    public static void saveHistoryAccounts(List mobileList)
    {
        setStringPref("HistoryAccountList", CommonUtils.toJsonArray(mobileList));
    }

    public static void setBoolPref(String key, boolean value)
    {
        PrefHelper.putBoolean(FVApp.instance, PrefCommon, key, value);
    }

    public static void setIntPref(String key, int value)
    {
        PrefHelper.putInt(FVApp.instance, PrefCommon, key, value);
    }

    public static void setLongPref(String key, long value)
    {
        PrefHelper.putLong(FVApp.instance, PrefCommon, key, value);
    }

    public static void setStringPref(String key, String value)
    {
        PrefHelper.putString(FVApp.instance, PrefCommon, key, value);
    }

    public static void buildParamMaps()
    {
        // params is a read-only map built from every base key.
        params = Collections.unmodifiableMap(CommonUtils.newParamMapFrom(baseParams));

        // Nine keys: the device id, OS language, time zone and screen size are left out.
        signedParams = Collections.unmodifiableMap(CommonUtils.newParamMap()
                .add("_site", (String)params.get("_site"))
                .add("_m", (String)params.get("_m"))
                .add("_v", (String)params.get("_v"))
                .add("_os_ver", (String)params.get("_os_ver"))
                .add("_os_dev", (String)params.get("_os_dev"))
                .add("_os_hw", (String)params.get("_os_hw"))
                .add("_lang", (String)params.get("_lang"))
                .add("_inst_mkt", (String)params.get("_inst_mkt"))
                .add("_vrf", (String)params.get("_vrf")));

        // The same as signedParams without _m, which gives eight keys.
        shortSignedParams = Collections.unmodifiableMap(CommonUtils.newParamMap()
                .add("_site", (String)params.get("_site"))
                .add("_v", (String)params.get("_v"))
                .add("_os_ver", (String)params.get("_os_ver"))
                .add("_os_dev", (String)params.get("_os_dev"))
                .add("_os_hw", (String)params.get("_os_hw"))
                .add("_lang", (String)params.get("_lang"))
                .add("_inst_mkt", (String)params.get("_inst_mkt"))
                .add("_vrf", (String)params.get("_vrf")));
    }

    public static void loadUrls()
    {
        // An unset or empty saved web URL falls back to the built-in default.
        webUrl = getStringPref("UrlWeb", null);
        if (StringUtils.isEmpty(webUrl))
            webUrl = "https://www.portal.example";

        // A non-empty CustomLoginUrl replaces the mobile base outright, skipping both the saved
        // value and the derived one.
        String targetUrl = getStringPref("CustomLoginUrl", "");
        if (StringUtils.isNotEmpty(targetUrl))
        {
            mobileUrl = targetUrl;
        }
        else
        {
            mobileUrl = getStringPref("UrlMobile", null);
            if (StringUtils.isEmpty(mobileUrl))
                mobileUrl = webUrl.replace("://www.", "://m.");
        }

        loginUrlPrefix = webUrl;
        loginUrlAltPrefix = mobileUrl;

        // Every page URL below hangs off mobileUrl, so a custom login URL moves all of them.
        purchaseUrl = CommonUtils.joinUrl(mobileUrl, "purchase");
        privacyUrl = CommonUtils.joinUrl(mobileUrl, "privacy");
        feedbackUrl = CommonUtils.joinUrl(mobileUrl, "User/Feedback");
        helpUrl = CommonUtils.joinUrl(mobileUrl, "help");
        cannotClickOkHelpUrl = CommonUtils.joinUrl(mobileUrl, "help?id=cannot-click-ok");
        connectionAuthFailedUrl = CommonUtils.joinUrl(mobileUrl, "help?id=connection-authorization-failed");
        packageIntroUrl = CommonUtils.joinUrl(mobileUrl, "Payment/PackageIntroduce");

        profileUrl = CommonUtils.joinUrl(mobileUrl, "User/Profile");
        changePasswordUrl = CommonUtils.joinUrl(mobileUrl, "User/ChangePassword");
        changeEmailUrl = CommonUtils.joinUrl(mobileUrl, "User/ChangeEmail");
        changePhoneUrl = CommonUtils.joinUrl(mobileUrl, "User/ChangePhoneNumber");

        termsUrl = CommonUtils.joinUrl(mobileUrl, "terms");
        contactUrl = CommonUtils.joinUrl(mobileUrl, "Page/Contact");
        agreementUrl = CommonUtils.joinUrl(mobileUrl, "agreement");

        myOrdersUrl = CommonUtils.joinUrl(mobileUrl, "User/MyOrders");
        usageRecordsUrl = CommonUtils.joinUrl(mobileUrl, "User/UsageRecords");

        antiFraudUrl = CommonUtils.joinUrl(mobileUrl, "anti-fraud");
        kycVerifyUrl = CommonUtils.joinUrl(mobileUrl, "User/KycVerify");

        // The device manufacturer, lower-cased, is passed as a query parameter.
        preventDisconnectUrl = CommonUtils.joinUrl(mobileUrl, "Page/PreventDisconnect?manufacturer=" + android.os.Build.MANUFACTURER.toLowerCase());

        Logger.debug("sync urls from web:" + webUrl + ", mob:" + mobileUrl);
    }

    public static void updateUrls(ApiResponseBase response)
    {
        // Saves the bases the server sent, then rebuilds every URL; an empty value here makes
        // loadUrls fall back as if nothing had been saved.
        setStringPref("UrlWeb", response.webUrl);
        setStringPref("UrlMobile", response.mobileUrl);

        loadUrls();
    }

}
