/*
 * Turns the login-sync JSON response into fields, collections and lookups for the client. The
 * constructor loads the cached response through loadCachedLogin and passes it to
 * parseLoginResponse. That method refills every field and collection and builds the server
 * category tree with addServerCategory and sortCategories. Servers themselves are built on demand:
 * getCachedServer creates a ServerConfig from the cached JSON and memoizes it in cachedServers,
 * and getServerList uses it to fill that cache before sorting. Server building reads
 * membershipStatus, expired, markFeatures and fullLoadServers, so parseLoginResponse must have run
 * first.
 */
package unnamed;

import app.util.CommonUtils;
import app.util.StringUtils;
import android.content.Context;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvcore.FVNetClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class LoginSyncConfig {
    /**
     * Shared empty object substituted for every missing section, so the lookups below always run
     * against a non-null object.
     */
    public static final JsonObject EMPTY = new JsonObject();

    public String updateRequired = "";
    public String updateOptional = "";
    public String updateChecksum = "";
    public String latestVersion = "";
    public String clientUpdateTips = "";
    public Boolean updateInMarket = Boolean.FALSE;
    public String urlWeb = "";
    public String urlMobile = "";
    public long expireTime = 0;
    public boolean expired = false;
    public String loginToken = "";
    public String authResult = "";
    public String authMessage = "";
    public int useCount = 0;
    public String userName = "";
    public String connectPassword = "";
    public String email = "";
    public String phoneNumber = "";
    public String membershipStatus = "";
    public long apiIntervalMillis = 0;
    public int freeUsageTimeLeft = 0;
    public int ticketUnreadCount = 0;
    public HashSet antiFraudFlags = null;
    public String shareInviterUrl = "";
    public String shareInviterText = "";
    public String shareIconUrl = "";
    public boolean messageCenterDisplay = false;
    public HashSet fullLoadServers = null;
    public ArrayList presetRoutes = null;
    public ArrayList servers = null;
    public HashMap cachedServers = null;
    public HashMap markFeatures = null;
    public HashMap googlePlayProducts = null;
    public ArrayList hotKeywords = null;

    /**
     * Memoized result of loadCachedLogin; while it stays null, each call reads the cache again.
     */
    public JsonObject cachedLoginJson = null;

    public LoginSyncConfig() {
        parseLoginResponse(loadCachedLogin());
    }

    /**
     * Can be called again with a new response. If json is null or a section is missing, the
     * matching fields fall back to defaults and the matching collections are emptied.
     */
    public final void parseLoginResponse(JsonObject json) {
        JsonObject mainObj = (json != null) ? json : EMPTY; // Protect from null objects from here on

        // Check for app update
        JsonObject updateObj = JsonUtil.getObject(mainObj, "AppUpdate");
        if (updateObj == null) updateObj = EMPTY;

        updateRequired = JsonUtil.getString(updateObj, "UpdateRequired", "");
        updateOptional = JsonUtil.getString(updateObj, "UpdateOptional", "");
        updateChecksum = JsonUtil.getString(updateObj, "UpdateChecksum", "");
        latestVersion = JsonUtil.getString(updateObj, "LatestVersion", "");
        clientUpdateTips = JsonUtil.getString(updateObj, "ClientUpdateTips", "");
        updateInMarket = Boolean.valueOf(JsonUtil.getBoolean(updateObj, "UpdateInMarket", false));

        JsonObject loginUrlObj = JsonUtil.getObject(mainObj, "Login");
        if (loginUrlObj == null) loginUrlObj = EMPTY;
        // UrlWeb falls back to AppConfig.webUrl, and an empty result falls back to the fixed
        // default below. shareIconUrl is later joined onto this value.
        urlWeb = JsonUtil.getString(loginUrlObj, "UrlWeb", AppConfig.webUrl);
        if (StringUtils.isEmpty(urlWeb)) urlWeb = "https://www.app-service.example"; // Protect urlWeb from empty or null

        JsonObject mobileUrlObj = JsonUtil.getObject(mainObj, "MobileUrl");
        if (mobileUrlObj == null) mobileUrlObj = EMPTY;
        // Unlike urlWeb, urlMobile gets no fallback when the result is empty.
        urlMobile = JsonUtil.getString(mobileUrlObj, "UrlMobile", AppConfig.webUrl);

        // A new map on each parse drops every ServerConfig built from the previous response;
        // getCachedServer refills it lazily.
        cachedServers = new HashMap<>();

        // Start parsing main login sync response
        JsonObject loginObj = JsonUtil.getObject((json != null) ? json : EMPTY, "Login");
        if (loginObj == null) loginObj = EMPTY;

        loginToken = JsonUtil.getString(loginObj, "LoginToken", "");
        authResult = JsonUtil.getString(loginObj, "AuthResult", "");
        authMessage = JsonUtil.getString(loginObj, "AuthMessage", "");

        // Example: ExpireTime 5000 becomes 5,000,000 ms, then 4,990,000, so the login counts as
        // expired ten seconds early.
        expireTime = JsonUtil.getLong(loginObj, "ExpireTime") * 1000L;
        // Set to ten seconds earlier
        expireTime -= (10 * 1000);
        expired = JsonUtil.getBoolean(loginObj, "Expired", false);
        JsonUtil.getString(loginObj, "GroupTitle", "");
        useCount = JsonUtil.getInt(loginObj, "UseCount", 1);

        userName = JsonUtil.getString(loginObj, "UserName", "");
        connectPassword = JsonUtil.getString(loginObj, "ConnectPassword", "");
        email = JsonUtil.getString(loginObj, "Email", "");
        phoneNumber = JsonUtil.getString(loginObj, "PhoneNumber", "");
        membershipStatus = JsonUtil.getString(loginObj, "MembershipStatus", "");
        apiIntervalMillis = JsonUtil.getLong(loginObj, "ApiIntervalMessage") * 1000L;
        freeUsageTimeLeft = JsonUtil.getInt(loginObj, "FreeUsageTimeLeft", 1200);
        JsonUtil.getInt(loginObj, "FreeUsageAllowedLeft", 3);
        ticketUnreadCount = JsonUtil.getInt(loginObj, "TicketUnreadCount", 0);

        // Example: ApiIntervalMessage 120 gives 120,000 ms and is raised to 300,000; 600 stays
        // 600,000; zero or negative is stored as 0.
        if (apiIntervalMillis <= 0) {
            apiIntervalMillis = 0;
        } else if (apiIntervalMillis <= 300000) {// Raise intervals up to 5 minutes (300000ms) to 5 minutes
            apiIntervalMillis = 300000;
        }

        // This and the other collections are created on the first parse and cleared on later ones.
        // Only non-empty strings are kept.
        if (antiFraudFlags == null) antiFraudFlags = new HashSet<>();
        else antiFraudFlags.clear();
        JsonArray antiFraudArray = JsonUtil.getArray(loginObj, "ShowAntiFraud");
        if (antiFraudArray != null) {
            for (int i = 0; i < antiFraudArray.a.size(); i++) {
                String key = JsonUtil.getStringAt(antiFraudArray, i);
                if (StringUtils.isNotEmpty(key)) {
                    antiFraudFlags.add(key);
                }
            }
        }

        JsonObject markFeaturesObj = JsonUtil.getObject(((json != null) ? json : EMPTY), "MarkFeature");
        if (markFeaturesObj == null) markFeaturesObj = EMPTY;
        if (markFeatures == null) markFeatures = new HashMap<>();
        else markFeatures.clear();
        // Each non-empty key becomes a MarkFeature that getCachedServer finds by mark name.
        // Connectable defaults to true, so only an explicit false makes a mark blocking.
        for (String key : markFeaturesObj.a.keySet()) {
            if (!StringUtils.isNotEmpty(key)) continue;
            JsonObject mark = JsonUtil.getObject(markFeaturesObj, key);
            int displayOrder = JsonUtil.getInt(mark, "DisplayOrder", 0);
            String level = JsonUtil.getString(mark, "Level", "");
            String hoverTip = JsonUtil.getString(mark, "HoverTip", "");
            boolean connectable = JsonUtil.getBoolean(mark, "Connectable", true);
            String connectTip = JsonUtil.getString(mark, "ConnectTip", "");
            MarkFeature feature = new MarkFeature();
            feature.name = key;
            feature.displayOrder = displayOrder;
            feature.level = level;
            feature.hoverTip = hoverTip;
            feature.connectable = connectable;
            feature.connectTip = connectTip;
            markFeatures.put(key, feature);
        }

        JsonObject invitationObj = JsonUtil.getObject(((json != null) ? json : EMPTY), "Invitation");
        if (invitationObj == null) invitationObj = EMPTY;
        shareInviterUrl = JsonUtil.getString(invitationObj, "ShareInviterUrl", "");
        shareInviterText = JsonUtil.getString(invitationObj, "ShareInviterText", "");
        JsonUtil.getString(invitationObj, "InvitationBanner", "");

        JsonObject mobileFeatureObj = JsonUtil.getObject(((json != null) ? json : EMPTY), "MobileFeature");
        if (mobileFeatureObj == null) mobileFeatureObj = EMPTY;
        messageCenterDisplay = JsonUtil.getBoolean(mobileFeatureObj, "IsMessageCenterDisplay", false);
        String concatPath = JsonUtil.getString(mobileFeatureObj, "ShareIconUrl", "");
        // An empty ShareIconUrl leaves shareIconUrl empty; otherwise CommonUtils.joinUrl joins it
        // onto urlWeb.
        shareIconUrl = (StringUtils.isEmpty(concatPath)) ? ("") : (CommonUtils.joinUrl(urlWeb, concatPath));

        JsonObject serverLoadObj = JsonUtil.getObject(((json != null) ? json : EMPTY), "ServerLoad");
        if (serverLoadObj == null) serverLoadObj = EMPTY;
        // Only the "full" array under ServerLoad.UserLoadStatus is read. getCachedServer marks a
        // server full when its vsid, not its key, is in this set.
        serverLoadObj = JsonUtil.getObject(serverLoadObj, "UserLoadStatus");
        if (serverLoadObj == null) serverLoadObj = EMPTY;
        if (fullLoadServers == null) fullLoadServers = new HashSet<>();
        else fullLoadServers.clear();
        JsonArray serverLoadArray = JsonUtil.getArray(serverLoadObj, "full");
        if (serverLoadArray != null) {
            for (int i = 0; i < serverLoadArray.a.size(); i++) {
                String key = JsonUtil.getStringAt(serverLoadArray, i);
                if (StringUtils.isNotEmpty(key)) {
                    fullLoadServers.add(key);
                }
            }
        }

        JsonObject presetRouteObj = JsonUtil.getObject(((json != null) ? json : EMPTY), "PresetRoute");
        if (presetRouteObj == null) presetRouteObj = EMPTY;
        if (presetRoutes == null) presetRoutes = new ArrayList<>();
        else presetRoutes.clear();
        JsonArray presetRouteArray = JsonUtil.getArray(presetRouteObj, "List");
        if (presetRouteArray != null) {
            for (int i = 0; i < presetRouteArray.a.size(); i++) {
                JsonObject route = JsonUtil.getObjectAt(presetRouteArray, i);
                String code = JsonUtil.getString(route, "Code", "");
                String title = JsonUtil.getString(route, "Title", "");
                String checksum = JsonUtil.getString(route, "Checksum", "");
                // Routes missing any of Code, Title or Checksum are dropped.
                if (StringUtils.isNotEmpty(code) && StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(checksum)) {
                    PresetRoute presetRoute = new PresetRoute();
                    presetRoute.code = code;
                    presetRoute.title = title;
                    presetRoute.checksum = checksum;
                    presetRoutes.add(presetRoute);
                }
            }
        }

        JsonObject rootServers = JsonUtil.getObject(((json != null) ? json : EMPTY), "Servers");
        if (rootServers == null) rootServers = EMPTY;
        if (servers == null) servers = new ArrayList<>();
        else servers.clear();
        // Each server adds its "loc" path to the category tree. Values that aren't objects are
        // skipped, and a server without a loc array adds nothing.
        for (String key : rootServers.a.keySet()) {
            if (!StringUtils.isNotEmpty(key)) continue;

            JsonObject server = JsonUtil.getObject(rootServers, key);
            if (server == null) continue;

            JsonArray serverLocations = JsonUtil.getArray(server, "loc");
            addServerCategory(key, serverLocations, 0, null, servers);
        }
        // Sorting waits until every server is added, then orders every level of the tree.
        sortCategories(servers);

        JsonObject googlePlayObj = JsonUtil.getObject(((json != null) ? json : EMPTY), "GooglePlay");
        if (googlePlayObj == null) googlePlayObj = EMPTY;
        if (googlePlayProducts == null) googlePlayProducts = new HashMap<>();
        else googlePlayProducts.clear();
        JsonArray googlePlayProductsArray = JsonUtil.getArray(googlePlayObj, "Products");
        if (googlePlayProductsArray != null) {
            ArrayList groupOnetimeProducts = new ArrayList<>();
            ArrayList groupAutoProducts = new ArrayList<>();
            // IDs containing "onetime" become "inapp" products and other IDs containing "auto"
            // become "subs". Because "onetime" is checked first, an ID containing both is
            // one-time. Other IDs are ignored, and an empty group gets no key.
            for (int i = 0; i < googlePlayProductsArray.a.size(); i++) {
                String productId = JsonUtil.getStringAt(googlePlayProductsArray, i);
                if (StringUtils.contains(productId, "onetime")) {
                    ProductSpec product = new ProductSpec();
                    product.id = productId;
                    product.type = "inapp";
                    groupOnetimeProducts.add(product.build());
                } else if (StringUtils.contains(productId, "auto")) {
                    ProductSpec product = new ProductSpec();
                    product.id = productId;
                    product.type = "subs";
                    groupAutoProducts.add(product.build());
                }
            }
            if (!groupOnetimeProducts.isEmpty()) googlePlayProducts.put("onetime", groupOnetimeProducts);
            if (!groupAutoProducts.isEmpty()) googlePlayProducts.put("auto", groupAutoProducts);
        }

        JsonObject patternObj = JsonUtil.getObject(((json != null) ? json : EMPTY), "ServerSearchHotKeywords");
        if (patternObj == null) patternObj = EMPTY;
        if (hotKeywords == null) hotKeywords = new ArrayList<>();
        else hotKeywords.clear();
        JsonArray patternMarkArray = JsonUtil.getArray(patternObj, "HotMark");
        if (patternMarkArray != null) {
            for (int i = 0; i < patternMarkArray.a.size(); i++) {
                String pattern = JsonUtil.getStringAt(patternMarkArray, i);
                if (StringUtils.isNotEmpty(pattern)) {
                    hotKeywords.add(pattern);
                }
            }
        }
    }

    /**
     * Reads the "LoginSync" cached response once. Anything that doesn't parse to a JSON object,
     * such as an array or a bare value, yields null.
     */
    public final JsonObject loadCachedLogin() {
        if (cachedLoginJson == null) {
            JsonObject result;
            String cachedResponse = FVNetClient.Instance().appCachedResponseString("LoginSync");
            try {
                JsonElement jsonElement = JsonParser.B(cachedResponse);
                if (!(jsonElement instanceof JsonObject)) {
                    throw new IllegalStateException("Not a JSON Object: " + jsonElement);
                }
                result = (JsonObject) jsonElement;
            } catch (Exception ignored) {
                result = null;
            }

            cachedLoginJson = result;

            // A non-empty cached response that fails to parse is removed so it isn't parsed again;
            // an empty one is left alone.
            if ((result == null) && StringUtils.isNotEmpty(cachedResponse)) {
                FVNetClient.Instance().appRemoveCachedResponse("LoginSync");
            }
        }
        return cachedLoginJson;
    }

    /**
     * Returns an empty list when there is no cached login or it has no Servers object.
     */
    public final ArrayList getServerList() {
        ArrayList serverList = new ArrayList<>();
        JsonObject loginJson = loadCachedLogin();
        if (loginJson != null) {
            JsonObject serversObj = JsonUtil.getObject(loginJson, "Servers");
            if (serversObj != null && cachedServers != null) {
                int totalCached = serversObj.a.keySet().size();
                // When the response has more server keys than the cache holds, each uncached key
                // goes through getCachedServer. Keys it rejects stay uncached and are retried on
                // every call.
                if (totalCached > cachedServers.size()) {
                    for (String key : serversObj.a.keySet()) {
                        if (cachedServers.containsKey(key)) continue;
                        getCachedServer(key);
                    }
                }
                serverList.addAll(cachedServers.values());
                // Order comes from ServerConfig's natural ordering.
                Collections.sort(serverList);
            }
        }
        return serverList;
    }

    /**
     * Results are memoized per key, but a null return isn't cached, so an invalid server is
     * rebuilt and rejected on each request.
     */
    public final ServerConfig getCachedServer(String key) {
        if (cachedServers == null) {
            Logger.log("FVResponseApiLoginSync", "mCachedServers is null (no valid login response) but getCachedServer is called", new RuntimeException());
            return null;
        }
        ServerConfig result = (ServerConfig) cachedServers.get(key);
        if (result != null) return result;

        // Server data always comes from loadCachedLogin's cached response, not from the object
        // last passed to parseLoginResponse.
        JsonObject loginState = loadCachedLogin();
        if (loginState == null) return null;

        JsonObject serversObj = JsonUtil.getObject(loginState, "Servers");
        if (serversObj == null) return null;

        JsonObject server = JsonUtil.getObject(serversObj, key);
        if (server == null) return null;

        result = new ServerConfig();

        JsonObject option = null;
        JsonObject server_fv = null;
        // u, p and ps are read only when "par" and its "fv" child are both objects.
        if ((option = JsonUtil.getObject(server, "par")) != null && (server_fv = JsonUtil.getObject(option, "fv")) != null) {
            result.fvU = JsonUtil.getInt(server_fv, "u", 0);
            result.fvP = JsonUtil.getInt(server_fv, "p", 0);
            result.fvPs = JsonUtil.getString(server_fv, "ps", "");
        }
        // Rejected when fvPs is empty at this point; nothing is cached for the key.
        if (StringUtils.isEmpty(result.fvPs)) return null;

        result.id = key;
        result.vsid = JsonUtil.getString(server, "vsid", "");
        result.title = JsonUtil.getString(server, "tit", "");
        result.comment = JsonUtil.getString(server, "cmt", "");
        JsonUtil.getString(server, "ctry", "");
        result.server = JsonUtil.getString(server, "svr", "");
        result.status = JsonUtil.getString(server, "sts", "");
        result.order = JsonUtil.getInt(server, "ord", 0);

        StringBuilder searchName = new StringBuilder();

        result.locations = new ArrayList<>();
        JsonArray locArray = JsonUtil.getArray(server, "loc");
        if (locArray != null) {
            // A null entry ends the loop and drops the locations after it. Each kept name is
            // appended to the search text in order.
            for (int i = 0; i < locArray.a.size(); i++) {
                JsonObject entry = JsonUtil.getObjectAt(locArray, i);
                if (entry == null) break;

                ServerLocation svrLoc = new ServerLocation();
                svrLoc.code = JsonUtil.getString(entry, "c", "");
                svrLoc.name = JsonUtil.getString(entry, "n", "");
                result.locations.add(svrLoc);

                searchName.append(svrLoc.name);
            }
        }

        // The search marks start from the server comment, so the comment is searchable too.
        StringBuilder searchMark = new StringBuilder(result.comment);
        result.marks = new ArrayList<>();
        JsonArray marksArray = JsonUtil.getArray(server, "marks");
        if (marksArray != null) {
            int iMax = 3;
            // Only the first three entries are read, and a null or skipped "free" entry still uses
            // up one of the three.
            for (int i = 0, size = Math.min(marksArray.a.size(), iMax); i < size; i++) {
                JsonObject entry = JsonUtil.getObjectAt(marksArray, i);
                if (entry == null) continue;

                String markName = JsonUtil.getString(entry, "MarkName", "");
                // Unexpired paid members also get "free" marks
                if ("Paid".equals(membershipStatus) && !expired) {

                } else if ("free".equals(markName)) {
                    continue;
                }

                ServerMark svrMark = new ServerMark();
                svrMark.name = markName;
                svrMark.label = JsonUtil.getString(entry, "MarkLabel", "");
                svrMark.tipTime = JsonUtil.getLong(entry, "TipDatetime") * 1000L;
                // A mark whose name has no matching feature gets a null feature and can never
                // become blockingMark.
                svrMark.feature = (MarkFeature) markFeatures.get(svrMark.name);
                result.marks.add(svrMark);

                // The first non-connectable mark becomes blockingMark; later ones are still
                // listed.
                if ((result.blockingMark == null)
                        && (svrMark.feature != null)
                        && (!svrMark.feature.connectable)) {
                    result.blockingMark = svrMark;
                }

                searchMark.append(svrMark.label);
            }
        }

        // Example: "Tokyo #3" becomes "tokyo3". The check below compares the lower-cased location
        // name against this lower-cased title. replace removes every occurrence of the location
        // name, not just the prefix.
        result.normalizedTitle = result.title.toLowerCase(Locale.ROOT).replace(" #", "");
        int locCount = result.locations.size();
        if (locCount > 0) {
            ServerLocation lastLoc = (ServerLocation) result.locations.get(locCount - 1);
            // Example: locations Japan then Tokyo with title "Tokyo #3" give "JapanTokyo" plus
            // "3", lower-cased to "japantokyo3", followed by the marks text. A title that doesn't
            // start with the last location name is appended whole.
            if (result.normalizedTitle.startsWith(lastLoc.name.toLowerCase(Locale.ROOT))) {
                searchName.append(result.normalizedTitle.replace(lastLoc.name.toLowerCase(Locale.ROOT), ""));
            } else {
                searchName.append(result.title);
            }
        } else {
            searchName.append(result.title);
        }
        // searchMarks is the comment followed by the kept mark labels, lower-cased, and is also
        // the tail of searchText.
        result.searchMarks = searchMark.toString().toLowerCase(Locale.ROOT);
        result.searchText = searchName.toString().toLowerCase(Locale.ROOT) + result.searchMarks;

        result.full = false;
        if (fullLoadServers != null) {
            if (fullLoadServers.contains(result.vsid)) result.full = true;
        }

        cachedServers.put(key, result);
        return result;
    }

    /**
     * Example: 5,400,000 ms left gives 1.5; 3,700,000 ms gives 1.027, which times 10 rounds to 10,
     * so 1.0. At or past expireTime the result is 0.
     */
    public final float getFreeUsageHoursLeft() {
        long timeLeft = expireTime - System.currentTimeMillis();
        if (timeLeft <= 0L) return 0F;
        return Math.round(timeLeft / ((float) 3600000) * 10F) / 10F;
    }

    public final String getFreeUsageTimeText(Context context) {
        Context ctx = FVApp.appContext;
        int minutesLeft = 0;
        // Example: 30 gives 0, which is raised to 1 and uses the singular string; 150 gives 2 and
        // the plural; 0 or less gives 0 with the singular string.
        if (freeUsageTimeLeft <= 0) {
            minutesLeft = 0;
        } else {
            minutesLeft = freeUsageTimeLeft / 60;
            if (minutesLeft == 0) minutesLeft = 1;
        }
        if (minutesLeft > 1) {
            return context.getString(R.string.text_free_usage_time_left_plural, minutesLeft);
        } else {
            return context.getString(R.string.text_free_usage_time_left_singular, minutesLeft);
        }
    }

    /**
     * True when latestVersion differs from the hard-coded version string and the response named
     * either a required or an optional update.
     */
    public final boolean isUpdateRequired() {
        return (!StringUtils.isEqual(latestVersion, "4.12.2.0"))
                && (StringUtils.isNotEmpty(updateRequired) || StringUtils.isNotEmpty(updateOptional));
    }

    /**
     * Only an exact, case-sensitive "OK" counts.
     */
    public final boolean isAuthOk() {
        return "OK".equals(authResult);
    }

    /**
     * Walks locArray one index per call, so a server's loc list forms one path down the category
     * tree. At each level it reuses the sibling with the same code or creates one, and counts the
     * server in mSize. The next call adds the key to that category's mServerIds. Example: JP then
     * TYO gives JP and its child TYO each one more in size and the key. Recursion stops at a
     * missing entry or an empty code or name.
     */
    public static void addServerCategory(
            String key, JsonArray locArray, int locIndex,
            FVModelCategory parentCategory, List siblingCategories) {
        if (locArray == null) return;
        if ((parentCategory != null) && StringUtils.isNotEmpty(key)) {
            parentCategory.mServerIds.add(key);
        }

        JsonObject locEntry = JsonUtil.getObjectAt(locArray, locIndex);
        if (locEntry == null) return;

        String locCode = JsonUtil.getString(locEntry, "c", "");
        String locName = JsonUtil.getString(locEntry, "n", "");
        int locOrder = JsonUtil.getInt(locEntry, "o", 0);
        if (StringUtils.isEmpty(locCode) || StringUtils.isEmpty(locName)) return;

        // An existing category keeps the name, order and level from its first server; later
        // servers only raise its size.
        FVModelCategory locCategory = null;
        for (Object categoryObj : siblingCategories) {
            FVModelCategory existing = (FVModelCategory) categoryObj;
            if (StringUtils.isEqual(existing.mCode, locCode)) {
                locCategory = existing;
                break;
            }
        }

        if (locCategory == null) {
            locCategory = new FVModelCategory();
            locCategory.mCode = locCode;
            locCategory.mName = locName;
            locCategory.mOrder = locOrder;
            locCategory.mLevel = locIndex;
            locCategory.mChildCategories = new ArrayList<FVModelCategory>();
            locCategory.mServerIds = new ArrayList<String>();
            siblingCategories.add(locCategory);
        }

        locCategory.mSize += 1;
        addServerCategory(key, locArray, locIndex + 1, locCategory, locCategory.mChildCategories);
    }

    /**
     * Sorts each level by FVModelCategory's natural ordering, then recurses into each child list.
     */
    public static void sortCategories(List siblingCategories) {
        Collections.sort(siblingCategories);
        for (Object categoryObj : siblingCategories) {
            FVModelCategory category = (FVModelCategory) categoryObj;
            sortCategories(category.mChildCategories);
        }
    }
}
