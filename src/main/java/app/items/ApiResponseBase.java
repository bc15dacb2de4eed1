/*
 * Base for API responses whose last JSON body is kept in a response cache keyed by API name. The
 * constructor loads the cached body and applies it, setResponse applies a fresh body, and
 * subclasses extend applyResponse to read their own sections. The shared part reads the app-update
 * block and the web and mobile URLs, using an empty object for a missing section so each getter
 * falls back to its default. cachedJson memoizes the parsed body until clearCache drops it.
 */
package app.items;

import com.garralia.android.fvcore.FVNetClient;
import com.google.gson.JsonObject;

import app.config.AppConfig;
import app.util.JsonUtils;
import app.util.StringUtils;

public abstract class ApiResponseBase {
  protected static final JsonObject EMPTY = new JsonObject();
  private String apiName;
  private JsonObject cachedJson;
  public String updateRequired;
  public String updateOptional;
  public String updateChecksum;
  public String latestVersion;
  public String clientUpdateTips;
  public boolean updateInMarket;
  public String webUrl;
  public String mobileUrl;

  public ApiResponseBase(String name) {
    apiName = name;
    // This runs inside the base constructor, so an overriding applyResponse executes before the
    // subclass constructor body does.
    applyResponse(loadCachedResponse());
  }

  protected void applyResponse(JsonObject json) {
    if (json == null) json = EMPTY;
    JsonObject appUpdate = JsonUtils.getObject(json, "AppUpdate");
    if (appUpdate == null) appUpdate = EMPTY;
    updateRequired = JsonUtils.getString(appUpdate, "UpdateRequired");
    updateOptional = JsonUtils.getString(appUpdate, "UpdateOptional");
    updateChecksum = JsonUtils.getString(appUpdate, "UpdateChecksum");
    latestVersion = JsonUtils.getString(appUpdate, "LatestVersion");
    clientUpdateTips = JsonUtils.getString(appUpdate, "ClientUpdateTips");
    updateInMarket = JsonUtils.getBoolean(appUpdate, "UpdateInMarket", false);
    JsonObject loginObj = JsonUtils.getObject(json, "Login");
    webUrl = JsonUtils.getString(loginObj == null ? EMPTY : loginObj, "UrlWeb", AppConfig.webUrl);
    // If both the response and AppConfig.webUrl give an empty value, a fixed portal address is
    // used, so webUrl is never empty afterwards.
    if (StringUtils.isEmpty(webUrl)) webUrl = "https://www.vpnportal.example";
    JsonObject mobileUrlObj = JsonUtils.getObject(json, "MobileUrl");
    mobileUrl = JsonUtils.getString(mobileUrlObj == null ? EMPTY : mobileUrlObj, "UrlMobile", AppConfig.webUrl);
  }

  /**
   * The cached string is parsed at most once while cachedJson holds a value. A non-empty string
   * that fails to parse is removed from the net client's cache, and cachedJson stays null, so the
   * next call reads the cache again.
   */
  protected final JsonObject loadCachedResponse() {
    if (cachedJson == null) {
      String responseString = FVNetClient.Instance().appCachedResponseString(apiName);
      cachedJson = JsonUtils.parseObject(responseString);
      if (cachedJson == null && StringUtils.isNotEmpty(responseString))
        FVNetClient.Instance().appRemoveCachedResponse(apiName);
    }
    return cachedJson;
  }

  /**
   * True only when the latest version differs from the running one and an update field is
   * non-empty.
   */
  public boolean needsUpdate() {
    return !StringUtils.equals2(latestVersion, AppConfig.appVersion) &&
      (StringUtils.isNotEmpty(updateRequired) || StringUtils.isNotEmpty(updateOptional));
  }

  public void setResponse(String responseString) {
    cachedJson = JsonUtils.parseObject(responseString);
    // Input that is empty or unparseable removes the stored response and applies an all-defaults
    // response, because applyResponse substitutes EMPTY for null.
    if (cachedJson == null) FVNetClient.Instance().appRemoveCachedResponse(apiName);
    applyResponse(cachedJson);
  }

  /**
   * Only the parsed copy is forgotten; the next loadCachedResponse reads the net client's cache
   * again.
   */
  public void clearCache() {
    cachedJson = null;
  }
}
