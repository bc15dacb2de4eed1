/*
 * Parses the login-sync API response into account state, feature settings, billing product lists,
 * preset routes and a location tree of servers. applyResponse runs the base parsing first, then
 * resets the server cache and runs each section parser. Every parser clears and refills its
 * collections, so a new response fully replaces the old one. Full Server objects are built lazily
 * by getCachedServer from the cached JSON and memoized in cachedServers. That lazy build relies on
 * markFeatures and fullLoadServerIds having already been filled by applyResponse.
 */
package app.items;

import android.content.Context;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.util.CommonUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LoginSync extends ApiResponseBase {
  public String loginToken;
  public String authResult;
  public String authMessage;
  /**
   * Login expiry in epoch milliseconds, set ten seconds before the value the server sends.
   */
  public long expireTimeMillis;
  public boolean expired;
  public String groupTitle;
  public int useCount;
  public String userName;
  public String connectPassword;
  public String phoneNumber;
  public String email;
  public String membershipStatus;
  /**
   * Interval in milliseconds, 0 when disabled, otherwise at least five minutes.
   */
  public long apiIntervalMillis;
  /**
   * Free usage time left, in seconds; getUsageLeftText converts it to minutes.
   */
  public int freeUsageTimeLeft;
  public int freeUsageAllowedLeft;
  public int ticketUnreadCount;
  /**
   * Non-empty codes taken from Login.ShowAntiFraud.
   */
  public Set<String> antiFraudCodes;
  /**
   * Keyed by mark name; each Mark with that name points to the same shared MarkFeature object.
   */
  public Map<String, MarkFeature> markFeatures;
  /**
   * Top-level location categories; each category holds its child categories and the ids of the
   * servers beneath it.
   */
  public List<FVModelCategory> servers;
  /**
   * Product lists keyed "onetime" or "auto"; a key is present only when its list has at least one
   * product.
   */
  public Map<String, List<QueryProductDetailsParams.Product>> billingProducts;
  public boolean messageCenterDisplay;
  public String inviterShareUrl;
  public String inviterShareText;
  public String invitationBannerUrl;
  public String shareIconUrl;
  public List<String> hotKeywords;
  public List<PresetRoute> presetRoutes;
  public boolean trialAccount;
  /** Cleared when the main screen stops. */
  public Object listener;
  /**
   * Holds vsid values, not server ids, that the response reports as fully loaded.
   */
  private Set<String> fullLoadServerIds;
  /**
   * Server objects keyed by server id. The map is recreated on every applyResponse, so Servers
   * built from an older response are never returned again.
   */
  private Map<String, Server> cachedServers;

  public LoginSync() {
    super("LoginSync");
  }

  @Override
  protected void applyResponse(JsonObject json) {
    // This must run first because it sets webUrl, which parseMobileFeature joins with the share
    // icon path.
    super.applyResponse(json);
    cachedServers = new HashMap<>();

    if (json == null) json = EMPTY;
    parseLogin(json);
    parseMarkFeatures(json);
    parseInvitation(json);
    parseMobileFeature(json);
    parseServerLoad(json);
    parsePresetRoutes(json);
    parseServers(json);
    parseBillingProducts(json);
    parseHotKeywords(json);
  }

  private void parseLogin(JsonObject json) {
    JsonObject login = JsonUtils.getObject(json, "Login");
    if (login == null) login = EMPTY;
    loginToken = JsonUtils.getString(login, "LoginToken");
    authResult = JsonUtils.getString(login, "AuthResult");
    authMessage = JsonUtils.getString(login, "AuthMessage");
    // The server sends seconds; the value is converted to milliseconds and shortened by 10 s, so
    // an ExpireTime of 100 becomes 90000.
    expireTimeMillis = JsonUtils.getLong(login, "ExpireTime") * 1000 - 10000;
    expired = JsonUtils.getBoolean(login, "Expired");
    groupTitle = JsonUtils.getString(login, "GroupTitle");
    // The fallbacks passed are 1 use, 20 minutes expressed in seconds, 3 allowed uses and 0 unread
    // tickets.
    useCount = JsonUtils.getInt(login, "UseCount", 1);
    userName = JsonUtils.getString(login, "UserName");
    connectPassword = JsonUtils.getString(login, "ConnectPassword");
    email = JsonUtils.getString(login, "Email");
    phoneNumber = JsonUtils.getString(login, "PhoneNumber");
    membershipStatus = JsonUtils.getString(login, "MembershipStatus");
    trialAccount = JsonUtils.getBoolean(login, "TrialAccount");
    // The value is read in seconds from ApiIntervalMessage. For example, 120 becomes 120000 here
    // and is raised to 300000 below, while 600 stays 600000.
    apiIntervalMillis = JsonUtils.getLong(login, "ApiIntervalMessage") * 1000;
    freeUsageTimeLeft = JsonUtils.getInt(login, "FreeUsageTimeLeft", 20 * 60);
    freeUsageAllowedLeft = JsonUtils.getInt(login, "FreeUsageAllowedLeft", 3);
    ticketUnreadCount = JsonUtils.getInt(login, "TicketUnreadCount", 0);
    // a non-positive interval turns it off, otherwise it is at least five minutes
    if (apiIntervalMillis <= 0)
      apiIntervalMillis = 0;
    else if (apiIntervalMillis <= 300 * 1000)
      apiIntervalMillis = 300 * 1000;
    // The set is cleared in place rather than replaced, so anyone holding the old reference sees
    // the new contents; the same pattern is used for the other collections below.
    if (antiFraudCodes == null) antiFraudCodes = new HashSet<>();
    else antiFraudCodes.clear();
    JsonArray antiFraudArray = JsonUtils.getArray(login, "ShowAntiFraud");
    if (antiFraudArray != null) {
      for (int i = 0; i < antiFraudArray.size(); i++) {
        String fraudCode = JsonUtils.getStringAt(antiFraudArray, i);
        if (StringUtils.isNotEmpty(fraudCode)) antiFraudCodes.add(fraudCode);
      }
    }
  }

  /**
   * Each key under MarkFeature becomes one MarkFeature entry. Connectable is read with a fallback
   * of true, so only an explicit false makes a feature non-connectable.
   */
  private void parseMarkFeatures(JsonObject json) {
    JsonObject markFeaturesObj = JsonUtils.getObject(json, "MarkFeature");
    if (markFeaturesObj == null) markFeaturesObj = EMPTY;
    if (markFeatures == null) markFeatures = new HashMap<>();
    else markFeatures.clear();
    for (String markName : markFeaturesObj.keySet()) {
      if (StringUtils.isNotEmpty(markName)) {
        JsonObject markFeatureObj = JsonUtils.getObject(markFeaturesObj, markName);
        int displayOrder = JsonUtils.getInt(markFeatureObj, "DisplayOrder");
        String level = JsonUtils.getString(markFeatureObj, "Level");
        String hoverTip = JsonUtils.getString(markFeatureObj, "HoverTip");
        boolean connectable = JsonUtils.getBoolean(markFeatureObj, "Connectable", true);
        String connectTip = JsonUtils.getString(markFeatureObj, "ConnectTip");
        MarkFeature markFeature = new MarkFeature();
        markFeature.name = markName;
        markFeature.displayOrder = displayOrder;
        markFeature.level = level;
        markFeature.hoverTip = hoverTip;
        markFeature.connectable = connectable;
        markFeature.connectTip = connectTip;
        markFeatures.put(markName, markFeature);
      }
    }
  }

  private void parseMobileFeature(JsonObject json) {
    JsonObject mobileFeatureObj = JsonUtils.getObject(json, "MobileFeature");
    if (mobileFeatureObj == null) mobileFeatureObj = EMPTY;
    messageCenterDisplay = JsonUtils.getBoolean(mobileFeatureObj, "IsMessageCenterDisplay");
    String shareIconPath = JsonUtils.getString(mobileFeatureObj, "ShareIconUrl");
    // The share icon path is resolved against webUrl; an empty path gives "" rather than a bare
    // webUrl.
    shareIconUrl = StringUtils.isEmpty(shareIconPath) ? "" : CommonUtils.joinUrl(webUrl, shareIconPath);
  }

  private void parseInvitation(JsonObject json) {
    JsonObject invitationObj = JsonUtils.getObject(json, "Invitation");
    if (invitationObj == null) invitationObj = EMPTY;
    inviterShareUrl = JsonUtils.getString(invitationObj, "ShareInviterUrl");
    inviterShareText = JsonUtils.getString(invitationObj, "ShareInviterText");
    invitationBannerUrl = JsonUtils.getString(invitationObj, "InvitationBanner");
  }

  /**
   * HotMark entries are added as returned, in order, with no filtering of empty values.
   */
  private void parseHotKeywords(JsonObject json) {
    JsonObject searchObj = JsonUtils.getObject(json, "ServerSearchHotKeywords");
    if (searchObj == null) searchObj = EMPTY;
    if (hotKeywords == null) hotKeywords = new ArrayList<>();
    else hotKeywords.clear();
    JsonArray hotMarks = JsonUtils.getArray(searchObj, "HotMark");
    if (hotMarks != null) {
      for (int i = 0; i < hotMarks.size(); i++) {
        String mark = JsonUtils.getStringAt(hotMarks, i);
        hotKeywords.add(mark);
      }
    }
  }

  /**
   * Each product id is classified by substring. "onetime" is checked first and becomes an "inapp"
   * product, otherwise "auto" becomes a "subs" product, and ids matching neither are dropped. For
   * example, an id containing both words lands in the onetime list.
   */
  private void parseBillingProducts(JsonObject json) {
    JsonObject googlePlayObj = JsonUtils.getObject(json, "GooglePlay");
    if (googlePlayObj == null) googlePlayObj = EMPTY;
    if (billingProducts == null) billingProducts = new HashMap<>();
    else billingProducts.clear();
    JsonArray products = JsonUtils.getArray(googlePlayObj, "Products");
    // With no Products array the map stays empty.
    if (products == null) return;
    List<QueryProductDetailsParams.Product> onetimeProducts = new ArrayList<>();
    List<QueryProductDetailsParams.Product> autoProducts = new ArrayList<>();
    for (int i = 0; i < products.size(); i++) {
      String product = JsonUtils.getStringAt(products, i);
      if (StringUtils.contains(product, "onetime")) {
        onetimeProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product).setProductType("inapp").build());
      } else if (StringUtils.contains(product, "auto")) {
        autoProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product).setProductType("subs").build());
      }
    }
    if (!onetimeProducts.isEmpty()) billingProducts.put("onetime", onetimeProducts);
    if (!autoProducts.isEmpty()) billingProducts.put("auto", autoProducts);
  }

  /**
   * Only routes whose code, title and checksum are all non-empty are kept, in list order.
   */
  private void parsePresetRoutes(JsonObject json) {
    JsonObject presetRoutesObj = JsonUtils.getObject(json, "PresetRoute");
    if (presetRoutesObj == null) presetRoutesObj = EMPTY;
    if (presetRoutes == null) presetRoutes = new ArrayList<>();
    else presetRoutes.clear();
    JsonArray presetList = JsonUtils.getArray(presetRoutesObj, "List");
    if (presetList != null) {
      for (int i = 0; i < presetList.size(); i++) {
        JsonObject presetRouteObj = JsonUtils.getObjectAt(presetList, i);
        String code = JsonUtils.getString(presetRouteObj, "Code");
        String title = JsonUtils.getString(presetRouteObj, "Title");
        String checksum = JsonUtils.getString(presetRouteObj, "Checksum");
        if (StringUtils.isNotEmpty(code) &&
          StringUtils.isNotEmpty(title) &&
          StringUtils.isNotEmpty(checksum)) {
          presetRoutes.add(new PresetRoute(code, title, checksum));
        }
      }
    }
  }

  /**
   * Collects the non-empty ids under ServerLoad.UserLoadStatus.full; getCachedServer matches them
   * against Server.vsid.
   */
  private void parseServerLoad(JsonObject json) {
    JsonObject serverLoadObj = JsonUtils.getObject(json, "ServerLoad");
    if (serverLoadObj == null) serverLoadObj = EMPTY;
    JsonObject userLoadStatusObj = JsonUtils.getObject(serverLoadObj, "UserLoadStatus");
    if (userLoadStatusObj == null) userLoadStatusObj = EMPTY;
    if (fullLoadServerIds == null) fullLoadServerIds = new HashSet<>();
    else fullLoadServerIds.clear();
    JsonArray fullLoadServers = JsonUtils.getArray(userLoadStatusObj, "full");
    if (fullLoadServers != null) {
      for (int i = 0; i < fullLoadServers.size(); i++) {
        String fullLoadServer = JsonUtils.getStringAt(fullLoadServers, i);
        if (StringUtils.isNotEmpty(fullLoadServer)) fullLoadServerIds.add(fullLoadServer);
      }
    }
  }

  /**
   * Recursive: at level N the method finds or creates the category whose code equals loc[N] in the
   * current list, adds 1 to its size and recurses at level N+1 with that category. The server id
   * is recorded in every category passed in, so a server with loc [country, city] is listed and
   * counted in both. The top-level call passes a null category, so the id is not recorded there.
   */
  private void addServerToCategory(
    String serverId,
    JsonArray locArray,
    int locLevel,
    FVModelCategory category,
    List<FVModelCategory> categoryList
  ) {
    if (locArray == null) return;
    if (category != null && StringUtils.isNotEmpty(serverId)) category.mServerIds.add(serverId);
    JsonObject locObj = JsonUtils.getObjectAt(locArray, locLevel);
    if (locObj == null) return;
    String locCode = JsonUtils.getString(locObj, "c");
    String locName = JsonUtils.getString(locObj, "n");
    int locOrder = JsonUtils.getInt(locObj, "o");
    // A missing code or name stops the descent; the levels already visited keep their counts.
    if (StringUtils.isEmpty(locCode) || StringUtils.isEmpty(locName)) return;
    FVModelCategory locCategory = null;
    for (FVModelCategory theLocCategory : categoryList) {
      // Matching is by code only, so the name, order and level of the first server seen for a code
      // are the ones kept.
      if (StringUtils.equals2(theLocCategory.mCode, locCode)) {
        locCategory = theLocCategory;
        break;
      }
    }
    if (locCategory == null) {
      locCategory = new FVModelCategory();
      locCategory.mCode = locCode;
      locCategory.mName = locName;
      locCategory.mOrder = locOrder;
      locCategory.mLevel = locLevel;
      locCategory.mChildCategories = new ArrayList<>();
      locCategory.mServerIds = new ArrayList<>();
      categoryList.add(locCategory);
    }
    locCategory.mSize += 1;
    addServerToCategory(serverId, locArray, locLevel + 1, locCategory, locCategory.mChildCategories);
  }

  /**
   * Entries with an empty key or a non-object value are skipped and do not appear in the tree.
   */
  private void parseServers(JsonObject json) {
    JsonObject serversObj = JsonUtils.getObject(json, "Servers");
    if (serversObj == null) serversObj = EMPTY;
    if (servers == null) servers = new ArrayList<>();
    else servers.clear();
    for (String serverId : serversObj.keySet()) {
      if (StringUtils.isNotEmpty(serverId)) {
        JsonObject serverObj = JsonUtils.getObject(serversObj, serverId);
        if (serverObj != null) {
          JsonArray locArray = JsonUtils.getArray(serverObj, "loc");
          addServerToCategory(serverId, locArray, 0, null, servers);
        }
      }
    }
    // Each level is sorted with FVModelCategory's natural ordering, recursing into the child
    // lists.
    sortCategories(servers);
  }

  private void sortCategories(List<FVModelCategory> categoryList) {
    Collections.sort(categoryList);
    for (FVModelCategory category : categoryList) sortCategories(category.mChildCategories);
  }

  /**
   * Builds every Server not yet in cachedServers, then returns all cached ones sorted by Server's
   * ordering. The count check skips the key walk once every key is cached. getCachedServer does
   * not store entries it rejects, so while any rejected entry exists the walk runs on every call.
   */
  public List<Server> getServers() {
    List<Server> serverList = new ArrayList<>();
    JsonObject responseJson = loadCachedResponse();
    // With no cached response the method returns an empty list, not null.
    if (responseJson == null) return serverList;
    JsonObject serversObj = JsonUtils.getObject(responseJson, "Servers");
    if (serversObj == null) return serverList;

    int jsonServerCount = serversObj.keySet().size();
    int cachedServerCount = cachedServers.size();
    if (jsonServerCount > cachedServerCount) {
      for (String serverId : serversObj.keySet()) {
        if (!cachedServers.containsKey(serverId)) getCachedServer(serverId);
      }
    }
    serverList.addAll(cachedServers.values());
    Collections.sort(serverList);
    return serverList;
  }

  /**
   * Returns the memoized Server or parses one from the Servers entry of the cached response. The
   * result is null when there is no response, the id is absent, or par.fv.ps gives no ping secret.
   * A null result is not stored, so the same id is re-parsed on a later call.
   */
  public Server getCachedServer(String serverId) {
    Map<String, Server> serverMap = cachedServers;
    if (serverMap == null) {
      // A fresh exception is passed so the log captures the caller's stack.
      Logger.error("FVResponseApiLoginSync",
        "mCachedServers is null (no valid login response) but getCachedServer is called",
        new RuntimeException());
      return null;
    }

    Server cached = serverMap.get(serverId);
    if (cached != null) return cached;

    JsonObject responseJson = loadCachedResponse();
    if (responseJson == null) return null;
    JsonObject serversObj = JsonUtils.getObject(responseJson, "Servers");
    if (serversObj == null) return null;
    JsonObject serverObj = JsonUtils.getObject(serversObj, serverId);
    if (serverObj == null) return null;

    Server server = new Server();
    JsonObject parObj = JsonUtils.getObject(serverObj, "par");
    if (parObj != null) {
      JsonObject fvParObj = JsonUtils.getObject(parObj, "fv");
      if (fvParObj != null) {
        server.vpnPort = JsonUtils.getInt(fvParObj, "u", 0);
        server.proxyPort = JsonUtils.getInt(fvParObj, "p", 0);
        server.pingSecret = JsonUtils.getString(fvParObj, "ps", "");
      }
    }
    // Entries without a ping secret are rejected here, before any other field is read or the
    // server is stored.
    if (StringUtils.isEmpty(server.pingSecret)) return null;

    server.id = serverId;
    server.vsid = JsonUtils.getString(serverObj, "vsid", "");
    server.title = JsonUtils.getString(serverObj, "tit", "");
    server.comment = JsonUtils.getString(serverObj, "cmt", "");
    server.country = JsonUtils.getString(serverObj, "ctry", "");
    server.host = JsonUtils.getString(serverObj, "svr", "");
    server.status = JsonUtils.getString(serverObj, "sts", "");
    server.order = JsonUtils.getInt(serverObj, "ord", 0);

    StringBuilder serverSearchSb = new StringBuilder();
    server.locations = new ArrayList<>();
    {
      JsonArray locsArray = JsonUtils.getArray(serverObj, "loc");
      if (locsArray != null) {
        for (int i = 0; i < locsArray.size(); i++) {
          JsonObject locObj = JsonUtils.getObjectAt(locsArray, i);
          // The loop stops at the first non-object loc entry, so any later entries are ignored.
          if (locObj == null) break;
          Location location = new Location();
          location.code = JsonUtils.getString(locObj, "c");
          location.name = JsonUtils.getString(locObj, "n");
          server.locations.add(location);
          serverSearchSb.append(location.name);
        }
      }
    }

    StringBuilder markSearchSb = new StringBuilder(server.comment);
    server.marks = new ArrayList<>();
    {
      JsonArray marksArray = JsonUtils.getArray(serverObj, "marks");
      if (marksArray != null) {
        // At most the first three marks are read; an array of five gives three marks.
        int markCount = Math.min(marksArray.size(), 3);
        for (int i = 0; i < markCount; i++) {
          JsonObject markObj = JsonUtils.getObjectAt(marksArray, i);
          if (markObj != null) {
            Mark mark = new Mark();
            mark.markName = JsonUtils.getString(markObj, "MarkName");
            mark.markLabel = JsonUtils.getString(markObj, "MarkLabel");
            mark.tipDatetime = JsonUtils.getLong(markObj, "TipDatetime") * 1000;
            // Unknown mark names leave feature null, and compareServers treats a null feature the
            // same as no mark.
            mark.feature = markFeatures.get(mark.markName);
            server.marks.add(mark);
            // firstFeatureMark is the first of the read marks whose feature is explicitly not
            // connectable.
            if (server.firstFeatureMark == null && mark.feature != null && !mark.feature.connectable)
              server.firstFeatureMark = mark;
            markSearchSb.append(mark.markLabel);
          }
        }
      }
    }

    // Every " #" sequence is removed after lowercasing, so "Tokyo #3" becomes "tokyo3".
    server.titleLower = server.title.toLowerCase().replace(" #", "");
    int locCount = server.locations.size();
    if (locCount > 0) {
      Location lastLoc = server.locations.get(locCount - 1);
      // If the lowercased title starts with the lowercased last location name, every occurrence of
      // that name is removed before appending, as the name is already in the search text.
      if (server.titleLower.startsWith(lastLoc.name.toLowerCase()))
        serverSearchSb.append(server.titleLower.replace(lastLoc.name.toLowerCase(), ""));
      else
        serverSearchSb.append(server.title);
    } else {
      serverSearchSb.append(server.title);
    }
    server.markText = markSearchSb.toString().toLowerCase();
    // Example: locations "Japan" and "Tokyo", title "Tokyo #3", empty comment and mark label
    // "Fast". titleLower "tokyo3" starts with "tokyo", so "3" is appended after "JapanTokyo".
    // markText is "fast", and searchText is "japantokyo3fast".
    server.searchText = serverSearchSb.toString().toLowerCase() + server.markText;
    // Full load is matched on vsid, not on the map key id.
    server.fullLoad = fullLoadServerIds != null && fullLoadServerIds.contains(server.vsid);
    serverMap.put(serverId, server);
    return server;
  }

  /**
   * Partial days round up, so 1.2 days gives 2. An expired or exactly-now expiry also returns 1,
   * not 0.
   */
  public int getRemainingDays() {
    long remainingTime = expireTimeMillis - System.currentTimeMillis();
    int remainingDays;
    if (remainingTime <= 0) {
      remainingDays = 1;
    }
    else {
      double days = remainingTime / 86400000d;
      remainingDays = (int) Math.ceil(days);
    }
    return remainingDays;
  }

  public float getRemainingHours() {
    long remainingTime = expireTimeMillis - System.currentTimeMillis();
    if (remainingTime <= 0) return 0;
    // Hours are rounded to one decimal: 5,400,000 ms gives 1.5, and 5,500,000 ms (about 1.53 h)
    // also gives 1.5.
    return Math.round(remainingTime / 3600000f * 10f) / 10f;
  }

  public String getExpireTimeText() {
    Date expireTime = new Date(expireTimeMillis);
    // The time is formatted in the device's default time zone and locale.
    SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    return dtFormat.format(expireTime);
  }

  public String getUsageLeftText(Context context) {
    // On this channel the text shows uses left rather than minutes. The plural form is used only
    // when more than one use is left, so 0 uses takes the singular form.
    if (FVApp.isFlyChannel()) {
      int formatRes;
      int times = freeUsageAllowedLeft;
      if (times > 1)
        formatRes = AppResources.string.text_usage_allowed_left_plural;
      else
        formatRes = AppResources.string.text_usage_allowed_left_singular;
      return context.getString(formatRes, times);
    }

    // Seconds are converted to whole minutes, with a minimum of 1 when any time remains. For
    // example, 59 s gives 1, 150 s gives 2, and 0 or a negative value gives 0 with the singular
    // form.
    int minutes = 0;
    if (freeUsageTimeLeft > 0) {
      minutes = freeUsageTimeLeft / 60;
      if (minutes == 0) minutes = 1;
    }
    int formatRes;
    if (minutes > 1)
      formatRes = AppResources.string.text_free_usage_time_left_plural;
    else
      formatRes = AppResources.string.text_free_usage_time_left_singular;
    return context.getString(formatRes, minutes);
  }

  public boolean isAuthOk() {
    // The match is exact and case-sensitive, and a null authResult gives false.
    return "OK".equals(authResult);
  }
}
