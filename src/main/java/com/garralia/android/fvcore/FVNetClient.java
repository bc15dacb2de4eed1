/*
 * Java side of a native HTTP and app-API client. Each request gets an id from native code, and its
 * ProgressCallback is stored under that id. onProgress then posts the callback to the main thread
 * and drops it once the request is over. Login-sync replies are also loaded into the shared
 * LoginSync, and on auth success the credentials and account history are saved to preferences.
 * appInit must run first, because it loads saved credentials and creates the LoginSync that login
 * handling and reportClientSettings read. RequestBuilder assembles generic requests, and
 * reportClientSettings uploads VPN settings only when they differ from the last successful upload.
 */
package com.garralia.android.fvcore;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.garralia.android.fvclient.FVApp;

import app.config.AppConfig;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.items.LoginSync;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.AppSettings;

import app.util.Logger;
import app.util.StringUtils;
import app.util.CommonUtils;

public class FVNetClient
{
    /**
     * Tags handed to native requests; onProgress uses the login-sync tag to pick out replies that
     * carry login data.
     */
    private static final String TagAppHttpRequest = "App:HttpRequest";
    private static final String TagAppApiLoginSync = "App:ApiLoginSync";
    private static FVNetClient instance;
    /**
     * Null until loadSavedUserLoginInfo runs, and replaced with an empty LoginSync on logout.
     */
    public static LoginSync mResponseApiLoginSync;
    public static String mAccountName = "";
    public static String mPassword = "";

    /**
     * Maps request id to callback. An entry lives from request start until the report with isOver
     * set.
     */
    private ConcurrentHashMap<Integer, ProgressCallback> progressCallbackMap = new ConcurrentHashMap<>();

    private FVNetClient() {
    }

    /**
     * Lazily creates the singleton with double-checked locking on FVClient.class.
     */
    public static FVNetClient Instance() {
        if (instance == null) {
            synchronized (FVClient.class) {
                if (instance == null) {
                    instance = new FVNetClient();
                }
            }
        }
        return instance;
    }

    public static RequestBuilder NewRequest() {
        return new RequestBuilder(Instance());
    }

    /**
     * Clears the WebView cache and all cookies, but keeps the userSha cookie for the mobile URL by
     * reading it first and setting it back after the wipe. flush persists the result, and any
     * failure is swallowed.
     */
    private static void clearCookiesAndCache()
    {
        clearWebViewCache();
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String userSha = getCookieForName(cookieManager, "userSha");
            cookieManager.removeAllCookies(null);
            if (StringUtils.isNotEmpty(userSha))
                cookieManager.setCookie(AppConfig.mobileUrl, userSha);
            cookieManager.flush();
        } catch (Throwable e) {
            // ignore
        }
    }

    private static void clearWebViewCache()
    {
        try {
            // A throwaway WebView is used only to clear the shared cache; clearCache(true) also
            // removes disk files, and the view is then destroyed.
            WebView webView = new WebView(FVApp.appContext);
            webView.clearCache(true);
            webView.destroy();
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Maps the stored reconnect setting to the server's word: 0 gives once, 1 continuously, 2
     * sameCity, and 3 or any other value gives off.
     */
    private String getAutoReconnectTypeString(int autoReconnectType)
    {
        switch (autoReconnectType) {
        case 1:
            return "continuously";
        case 0:
            return "once";
        case 2:
            return "sameCity";
        case 3:
        default:
            return "off";
        }
    }

    /**
     * Returns the "name=value" piece of the mobile URL's cookie string, from the first match of
     * name to the next semicolon or the end. Example: "a=1; userSha=abc; b=2" with name userSha
     * gives "userSha=abc". It returns "" when there is no cookie or the name is absent.
     */
    public static String getCookieForName(CookieManager cookieManager, String name)
    {
        String cookie = cookieManager.getCookie(AppConfig.mobileUrl);
        if (StringUtils.isNotEmpty(cookie)) {
            int position = cookie.indexOf(name);
            if (position >= 0) {
                int end = cookie.indexOf(";", position);
                if (end == -1)
                    return cookie.substring(position);
                else
                    return cookie.substring(position, end);
            }
        }
        return "";
    }

    /**
     * Credentials are saved only when the parsed reply reports auth ok, but the app URLs are
     * refreshed from it every time.
     */
    private void loadLoginResponse(String json)
    {
        mResponseApiLoginSync.setResponse(json);
        if (mResponseApiLoginSync.isAuthOk())
            saveAccountNamePassword();
        AppConfig.updateUrls(mResponseApiLoginSync);
    }

    /**
     * Reads the saved account and password (empty if unset) and hands them to native code. It then
     * starts a fresh, empty LoginSync.
     */
    public static void loadSavedUserLoginInfo()
    {
        mAccountName = AppConfig.getStringPref("AccountName", "");
        mPassword = AppConfig.getStringPref("Password", "");
        Instance().appSetLoginInfo(mAccountName, mPassword);
        mResponseApiLoginSync = new LoginSync();
    }

    /**
     * The callback is registered before the native request starts, so the first report for this id
     * can find it.
     */
    private int newRequestId(ProgressCallback callback)
    {
        int requestId = httpRequestNewId();
        progressCallbackMap.put(requestId, callback);
        return requestId;
    }

    /**
     * Runs on the main thread so LoginSync and preferences are updated there. Only a successful
     * finish with a non-empty ResponseLogin string is loaded.
     */
    private void onAppUserLoginOver(final ResponseInfo info)
    {
        FVApp.runOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                if (info.isOverSucceeded()) {
                    info.getSectionsChanged();
                    String responseLogin = info.getResponseLogin();
                    if (StringUtils.isNotEmpty(responseLogin))
                        loadLoginResponse(responseLogin);
                }
            }
        });
    }

    private void onProgress(final ResponseInfo info)
    {
        try {
            // Converts the native ordinal to the enum, so 3 becomes NetFailed. An out-of-range
            // value is logged, and overError is left unchanged.
            info.overError = OverError.values()[info.overErrorInt];
        } catch (Exception e) {
            Logger.error("FVNetClient", "unknown over error: " + info.overErrorInt);
        }
        // Completed login-sync requests are also handled internally, in addition to the caller's
        // callback.
        if (TagAppApiLoginSync.equals(info.tag) && info.isOver)
            onAppUserLoginOver(info);
        final ProgressCallback cb = progressCallbackMap.get(info.requestId);
        // The final report removes the entry, so a callback gets no calls after the one with
        // isOver true.
        if (info.isOver)
            progressCallbackMap.remove(info.requestId);
        if (cb != null) {
            // The callback is posted to the main thread; reports for ids without a registered
            // callback are dropped.
            FVApp.runOnMainThread(new Runnable() {
                @Override
                public void run()
                {
                    cb.onNetClientProgress(info);
                }
            });
        }
    }

    /**
     * Clears the password from memory and from both password preferences; the account name is
     * kept.
     */
    private void removePassword()
    {
        mPassword = "";
        AppConfig.removePref("Password");
        AppConfig.removePref("ConnectPassword");
    }

    /**
     * Persists account name, password, user name and connect password, then puts the account at
     * the front of the history list. When no account name is set yet, it is taken from the reply's
     * email, or the phone number if the email is empty. It is then stored through
     * appSetAccountNamePassword.
     */
    public static void saveAccountNamePassword()
    {
        if (StringUtils.isEmpty(mAccountName)) {
            String accountName;
            if (StringUtils.isNotEmpty(mResponseApiLoginSync.email))
                accountName = mResponseApiLoginSync.email;
            else
                accountName = mResponseApiLoginSync.phoneNumber;
            Instance().appSetAccountNamePassword(accountName, mPassword);
        }
        AppConfig.setStringPref("AccountName", mAccountName);
        AppConfig.setStringPref("Password", mPassword);
        AppConfig.setStringPref("UserName", mResponseApiLoginSync.userName);
        AppConfig.setStringPref("ConnectPassword", mResponseApiLoginSync.connectPassword);
        List<String> accounts = AppConfig.getHistoryAccounts();
        String firstValue;
        // Outside the fly channel the "+86-" prefix is stripped before the history lookup, so
        // "+86-123" is stored as "123".
        if (FVApp.isFlyChannel())
            firstValue = mAccountName;
        else
            firstValue = mAccountName.replace("+86-", "");
        // An existing entry is swapped with the current first item, and a new one is inserted at
        // index 0. An entry already first is left where it is.
        int index = accounts.indexOf(firstValue);
        if (index > 0)
            Collections.swap(accounts, 0, accounts.indexOf(firstValue));
        else if (index == -1)
            accounts.add(0, firstValue);
        AppConfig.saveHistoryAccounts(accounts);
    }

    public native String appCachedNetworkDataString(String cachedFileName, String acceptContentType);
    public native boolean appCachedResponseExpired(String cachedFileName, int maxAgeSeconds);
    public native int appCachedResponseMtime(String cachedFileName);
    public native String appCachedResponseString(String cachedFileName);
    public native void appCancel();
    public native boolean appCheckPageKeyword();
    public native String appClientUniqueId();
    public native void appRefreshCachedLoginSync();
    public native void appRemoveCachedResponse(String cachedFileName);
    public native boolean appUserIsAnonymous();
    public native void appUserLogout();

    public int appApiLoginSync(ProgressCallback progressCallback, String trigger)
    {
        return appApiLoginSync(progressCallback, trigger, null);
    }

    /**
     * trigger is put in first, so a "trigger" key in params overrides it. The merged map goes out
     * as a query string under the login-sync tag, and the id is returned for matching later
     * reports.
     */
    public int appApiLoginSync(ProgressCallback progressCallback, String trigger, Map<String,String> params)
    {
        Map<String,String> paramsAll = new HashMap<String,String>();
        paramsAll.put("trigger", trigger);
        if (params != null)
            paramsAll.putAll(params);
        int requestId = newRequestId(progressCallback);
        appApiLoginSync(requestId, TagAppApiLoginSync, CommonUtils.buildQueryString(paramsAll));
        return requestId;
    }

    public int appDownloadNetworkData(String trigger, ProgressCallback progressCallback)
    {
        int requestId = newRequestId(progressCallback);
        appDownloadNetworkData(requestId, TagAppHttpRequest, trigger);
        return requestId;
    }

    /**
     * Exceptions from the native start are logged, and the id is still returned.
     */
    public int appHttpRequestParams(String urlPath, String params, ProgressCallback progressCallback)
    {
        int requestId = newRequestId(progressCallback);
        try {
            appHttpRequestParams(requestId, TagAppHttpRequest, urlPath, params);
        } catch (Exception e) {
            Logger.error("FVNetClient", "error: " + e.getMessage(), e);
        }
        return requestId;
    }

    private native void appApiLoginSync(int requestId, String tag, String params);

    /**
     * Initialises native code with a config of type "ajsConfig", then loads the saved login info.
     */
    public void appInit(String appName, String configString, Map<String,String> params)
    {
        appInit(appName, "ajsConfig", configString, CommonUtils.buildQueryString(params));
        loadSavedUserLoginInfo();
    }

    public void appInit(String appName, String[] lines, Map<String,String> params)
    {
        // Lines are joined with "\n" into one config string, matching the String overload.
        appInit(appName, "ajsConfig", TextUtils.join("\n", lines), CommonUtils.buildQueryString(params));
        loadSavedUserLoginInfo();
    }

    private native void appInit(String appName, String type, String content, String params);

    private native void appDownloadNetworkData(int requestId, String tag, String trigger);
    private native void appHttpRequestParams(int requestId, String tag, String urlPath, String params);
    private native void appSetLoginInfo(String loginName, String password);

    /**
     * The static fields keep trimmed copies; native code receives the values as given.
     */
    public void appSetAccountNamePassword(String accountName, String password)
    {
        mAccountName = accountName.trim();
        mPassword = password.trim();
        appSetLoginInfo(accountName, password);
    }

    /**
     * Logs out natively and forgets the password. It also wipes web cookies (except userSha) and
     * the cache, and resets the login reply to an empty LoginSync.
     */
    public void appUserLogoutClearResponse()
    {
        appUserLogout();
        removePassword();
        clearCookiesAndCache();
        mResponseApiLoginSync = new LoginSync();
    }

    private native int httpRequestNewId();
    public native void httpRequestCancel(int requestId);
    public native void httpRequestCancelAll();

    /**
     * Registers the callback, then hands the Request object to native code under the new id.
     */
    public int httpRequestStart(Request request, ProgressCallback progressCallback)
    {
        int requestId = newRequestId(progressCallback);
        httpRequestStart(requestId, request);
        return requestId;
    }

    private native void httpRequestStart(int requestId, Request request);

    /**
     * Non-zero while an upload is in flight. reportClientSettings returns early until its callback
     * resets it to 0.
     */
    private int reportClientSettingsRequestId = 0;

    public void reportClientSettings()
    {
        if (reportClientSettingsRequestId != 0)
            return;
        String protocol;
        // Index 1 is reported as vpn, 2 as proxy-tun, and any other value as auto.
        switch (AppSettings.selectedImplTypeIndex) {
        case 1:
            protocol = "vpn";
            break;
        case 2:
            protocol = "proxy-tun";
            break;
        default:
            protocol = "auto";
            break;
        }
        String routeItem;
        String routeContent;
        // 1 reports the exclude list and 2 the include list. Other values report all routes with
        // empty content.
        switch (AppSettings.selectedRouteMode) {
        case 1:
            routeItem = "ExcludeRoute";
            routeContent = AppSettings.routeIdExclude;
            break;
        case 2:
            routeItem = "IncludeRoute";
            routeContent = AppSettings.routeIdInclude;
            break;
        default:
            routeItem = "AllRoute";
            routeContent = "";
            break;
        }
        String customDnsJson = "";
        int customDnsCount = AppSettings.customDns.size();
        // Only the first two custom DNS entries are sent, as {"dns1":...,"dns2":...}; with none,
        // the field stays an empty string.
        if (customDnsCount > 0) {
            try {
                JSONObject dns = new JSONObject();
                dns.put("dns1", AppSettings.customDns.get(0));
                if (customDnsCount > 1)
                    dns.put("dns2", AppSettings.customDns.get(1));
                customDnsJson = dns.toString();
            } catch (JSONException e) {
                // do nothing
            }
        }
        // Common app params, plus the login token, user name, the API command and each setting as
        // a ClientSettings[...] key.
        Map<String,String> params = CommonUtils.newParamMapFrom(AppConfig.params)
                .add("_client_login", mResponseApiLoginSync.loginToken)
                .add("username", mResponseApiLoginSync.userName)
                .add("cmd", "ClientApiClientSetting/ClientSetting")
                .add("ClientSettings[SetType]", AppSettings.modifiedType)
                .add("ClientSettings[Protocol]", protocol)
                .add("ClientSettings[Reconnect]", getAutoReconnectTypeString(AppSettings.autoReconnectType))
                .add("ClientSettings[NetworkLock]", AppSettings.networkLock ? "on" : "off")
                .add("ClientSettings[Datetime]", String.valueOf(AppSettings.modifiedDatetime))
                .add("ClientSettings[AdvancedRouteItem]", routeItem)
                .add("ClientSettings[AdvancedRouteContent]", routeContent)
                .add("ClientSettings[SpecifiedApps]", AppSettings.specifiedApps ? "on" : "off")
                .add("ClientSettings[SpecifiedAppsContent]", AppSettings.specifiedAppsMap.size() > 0 ? new JSONObject(AppSettings.specifiedAppsMap).toString() : "")
                .add("ClientSettings[CustomDns]", customDnsJson);
        // Fingerprint of the settings. Datetime, the login token and the user name are left out,
        // so a change in those alone causes no upload.
        final String settingsKey = params.get("ClientSettings[SetType]") +
                params.get("ClientSettings[Protocol]") +
                params.get("ClientSettings[Reconnect]") +
                params.get("ClientSettings[NetworkLock]") +
                params.get("ClientSettings[AdvancedRouteItem]") +
                params.get("ClientSettings[AdvancedRouteContent]") +
                params.get("ClientSettings[SpecifiedApps]") +
                params.get("ClientSettings[SpecifiedAppsContent]") +
                params.get("ClientSettings[CustomDns]");
        // Skips the upload when the fingerprint equals the one saved after the last successful
        // upload.
        if (StringUtils.equals2(AppSettings.getString("LastComparisonSettings", ""), settingsKey))
            return;
        reportClientSettingsRequestId = Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(params), new FVNetClient.ProgressCallback() {
            @Override
            public void onNetClientProgress(ResponseInfo info)
            {
                // Any report for this request clears the in-flight id. The fingerprint is saved
                // only when the request finishes without error.
                if (info.isRequest(reportClientSettingsRequestId))
                    reportClientSettingsRequestId = 0;
                if (info.isOverSucceeded())
                    AppSettings.saveString("LastComparisonSettings", settingsKey);
            }
        });
    }

    /**
     * Plain holder passed to native httpRequestStart; the defaults are tag "request", a 5 s
     * connect timeout and a 10 s read timeout.
     */
    public static class Request
    {
        public String tag = "request";
        public String url;
        public String localFilePath;
        public int timeoutConnectionSecond = 5;
        public int timeoutReadSecond = 10;
        public byte[] postData;
        public boolean reportProgress;
    }

    /**
     * Chained setters fill one Request, and execute starts it through the owning client and
     * returns its id.
     */
    public static class RequestBuilder
    {
        private FVNetClient netClient;
        private Request request;

        public RequestBuilder(FVNetClient netClient) {
            this.netClient = netClient;
            request = new Request();
        }

        public int execute(ProgressCallback progressCallback)
        {
            return netClient.httpRequestStart(request, progressCallback);
        }

        public RequestBuilder localFilePath(String filePath)
        {
            request.localFilePath = filePath;
            return this;
        }

        public RequestBuilder post(Map<String,String> params)
        {
            return post(CommonUtils.buildQueryString(params));
        }

        /**
         * Encodes the body as UTF-8; if encoding throws, postData is left as it was.
         */
        public RequestBuilder post(String content)
        {
            try {
                request.postData = content.getBytes("UTF-8");
            } catch (Exception e) {
            }
            return this;
        }

        public RequestBuilder reportProgress(boolean reportProgress)
        {
            request.reportProgress = reportProgress;
            return this;
        }

        public RequestBuilder tag(String tag)
        {
            request.tag = tag;
            return this;
        }

        public RequestBuilder timeoutConnectionSecond(int second)
        {
            request.timeoutConnectionSecond = second;
            return this;
        }

        public RequestBuilder timeoutReadSecond(int second)
        {
            request.timeoutReadSecond = second;
            return this;
        }

        public RequestBuilder url(String url)
        {
            request.url = url;
            return this;
        }
    }

    /**
     * onProgress maps native integers to these values by ordinal, so the order is fixed: None is 0
     * and FileFailed is 4.
     */
    public enum OverError
    {
        None,
        ThreadFailed,
        Canceled,
        NetFailed,
        FileFailed
    }

    public static interface ProgressCallback
    {
        void onNetClientProgress(ResponseInfo info);
    }

    public static class ResponseInfo
    {
        public String tag;
        public byte[] responseData;
        private String responseStringCache;

        int requestId;
        public boolean isOver;
        int overErrorInt;
        public OverError overError;
        public long contentLength;
        public long receivedLength;
        public Map<String,String> responseHeaders;
        public Map<String,String> userStrings;

        /**
         * Named extra strings attached to a report, looked up by key.
         */
        public String getResponseLogin()
        {
            return userStrings.get("ResponseLogin");
        }

        /**
         * Decodes the body as UTF-8 on the first call and returns the cached string afterwards.
         */
        public String getResponseString()
        {
            if (responseStringCache == null)
                responseStringCache =  new String(responseData, Charset.forName("UTF-8"));
            return responseStringCache;
        }

        public String getSectionsChanged()
        {
            return userStrings.get("SectionsChanged");
        }

        /**
         * True only for the final report with overError None; a null overError counts as failure.
         */
        public boolean isOverSucceeded()
        {
            return isOver && overError == OverError.None;
        }

        public boolean isRequest(int requestId)
        {
            return this.requestId == requestId;
        }

        @Override
        public String toString()
        {
            return "(" + requestId + ", " + tag + ") isOver=" + isOver +
                    ", overError=" + overError + ", length=" + receivedLength + "/" + contentLength;
        }
    }
}
