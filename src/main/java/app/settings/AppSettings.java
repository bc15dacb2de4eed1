/*
 * Keeps the user's app settings in static fields and mirrors each one into a per-user preferences
 * file through PrefHelper. loadSettings fills the fields from that file, migrating or resetting a
 * few stored values along the way. Each setter then updates a field and its stored key together,
 * and most also record a modified type and a seconds timestamp through markModified. Fragments
 * registered here are told to reset their page only when the implementation type index changes.
 * The file name depends on the logged-in user, so loadSettings or refreshPrefsFile must run before
 * any read or write reaches that user's file.
 */
package app.settings;

import android.text.TextUtils;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvcore.FVNetClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PrefHelper;
import app.util.DigestUtils;
import app.util.StringUtils;
import unnamed.BaseFragment;

public abstract class AppSettings {
	/**
	 * Last change kind, such as "init" or "setting", persisted alongside modifiedDatetime.
	 */
	public static String modifiedType;
	/**
	 * Seconds since the epoch, not milliseconds.
	 */
	public static long modifiedDatetime;
	public static String selectedServerId;
	public static int selectedImplTypeIndex;
	public static int selectedRouteMode;
	public static int autoReconnectType = 0;
	public static String routeIdExclude;
	public static String routeIdInclude;
	/**
	 * When loaded from a stored value this is an Arrays.asList view, which is fixed-size.
	 */
	public static List customDns;
	public static boolean networkLock;
	public static boolean ratingDialog;
	public static boolean specifiedApps;
	public static boolean showSpecifyAppsOnHome;
	public static boolean allowMatchDialog;
	/**
	 * Comma-wrapped list of entries, for example ",v1,v2,", kept by addClosedAntiFraud.
	 */
	public static String closedAntiFraud;
	public static LinkedHashMap specifiedAppsMap;
	public static int unBrowsedMessageNum;
	public static String jsonAnnounceString;
	public static PersistedIdList favoriteServerIds;
	public static PersistedIdList recentServerIds;
	public static List searchHistory;
	/**
	 * Stays unset until a successful login lets loadSettings or refreshPrefsFile build the name
	 * from a hash of the user name.
	 */
	private static String prefsFile;
	/**
	 * Fragments that get onPageReset when the implementation type changes; registerFragment keeps
	 * each one only once.
	 */
	private static final List fragments = new ArrayList();

	private static void updateModifiedDatetime() {
		modifiedDatetime = System.currentTimeMillis() / 1000;
		saveLong("SettingsModifiedDatetime", modifiedDatetime);
	}

	private static void setModifiedType(String type) {
		modifiedType = type;
		saveString("SettingsModifiedType", type);
	}

	public static void setSpecifiedApps(boolean enable) {
		saveSpecifiedApps(enable, "setting");
	}

	public static void saveSpecifiedApps(boolean enable, String type) {
		specifiedApps = enable;
		saveBoolean("SpecifiedApps", enable);
		markModified(type);
	}

	public static void setSpecifiedAppsMap(LinkedHashMap map) {
		specifiedAppsMap = map;
		saveString("SpecifiedAppsMap", new JSONObject(specifiedAppsMap).toString());
		markModified("setting");
	}

	public static void setUnBrowsedMessageNum(int num) {
		// Negative counts are clamped, so -2 is stored as 0.
		unBrowsedMessageNum = Math.max(num, 0);
		saveInt("UnBrowsedMessageNum", unBrowsedMessageNum);
	}

	public static void saveBoolean(String key, boolean value) {
		PrefHelper.putBoolean(FVApp.instance, prefsFile, key, value);
	}

	public static void saveInt(String key, int value) {
		PrefHelper.putInt(FVApp.instance, prefsFile, key, value);
	}

	public static void saveLong(String key, long value) {
		PrefHelper.putLong(FVApp.instance, prefsFile, key, value);
	}

	public static void saveString(String key, String value) {
		PrefHelper.putString(FVApp.instance, prefsFile, key, value);
	}

	public static void addSearchHistory(String query) {
		query = query.trim();
		// A blank query, or one already at the front, leaves the history and storage untouched.
		if (!StringUtils.isEmpty(query) && searchHistory.indexOf(query) != 0) {
			// Works on a copy because the loaded list may be a fixed-size Arrays.asList view that
			// cannot shrink.
			List list = new ArrayList(searchHistory);
			list.remove(query);
			// Caps the history at three. With [a,b,c], adding d gives [d,a,b]. Adding c first
			// removes c, leaving [a,b], and gives [c,a,b].
			if (list.size() == 3) {
				list.remove(2);
			}
			list.add(0, query);
			searchHistory = list;
			saveString("SearchHistory", TextUtils.join("~", list));
		}
	}

	public static void registerFragment(BaseFragment fragment) {
		if (!fragments.contains(fragment)) {
			fragments.add(fragment);
		}
	}

	public static boolean hasKey(String key) {
		return PrefHelper.contains(FVApp.instance, prefsFile, key);
	}

	public static void unregisterFragment(BaseFragment fragment) {
		fragments.remove(fragment);
	}

	public static void loadSettings() {
		// Per-user values load only after a successful login. Otherwise the fields keep their
		// previous values.
		if (FVNetClient.mResponseApiLoginSync.isAuthOk()) {
			prefsFile = "user-" + DigestUtils.hash(FVNetClient.mResponseApiLoginSync.userName.getBytes()) + ".sp";
			// A file with no modified type is treated as new and is stamped "init" with the
			// current time.
			if (!hasKey("SettingsModifiedType")) {
				markModified("init");
			} else {
				modifiedType = getString("SettingsModifiedType", "init");
				modifiedDatetime = getLong("SettingsModifiedDatetime", System.currentTimeMillis() / 1000);
			}
			selectedServerId = getString("SelectedServerId", "");
			selectedImplTypeIndex = getInt("SelectedImplTypeIndex", 0);
			selectedRouteMode = getInt("SelectedRouteMode", 0);
			// Only route mode 0 is offered. Only resetting another stored mode stamps a change.
			if (selectedRouteMode != 0) {
				setSelectedRouteMode(0);
			}
			routeIdExclude = getString("SelectedRouteIdExclude", "");
			routeIdInclude = getString("SelectedRouteIdInclude", "");
			final String dnsHosts = getString("CustomDns", "");
			// An empty string gives a mutable empty list. A stored value gives a fixed-size list
			// split on commas.
			customDns = StringUtils.isNotEmpty(dnsHosts) ? Arrays.asList(dnsHosts.split(",")) : new ArrayList();
			// migrate the legacy boolean setting to the reconnect type
			if (hasKey("AutomaticReconnection")) {
				// A stored true maps to type 0 and false maps to type 3. The old key is deleted
				// and the new one is saved and stamped "setting", so the migration runs once.
				autoReconnectType = getBoolean("AutomaticReconnection", true) ? 0 : 3;
				removeSetting("AutomaticReconnection");
				setAutoReconnectType(autoReconnectType);
			} else {
				autoReconnectType = getInt("SelectedAutoReconnectType", 0);
			}
			networkLock = getBoolean("NetworkLock", false);
			ratingDialog = getBoolean("RatingDialog", true);
			showSpecifyAppsOnHome = getBoolean("ShowSpecifyAppsOnHome", false);
			allowMatchDialog = getBoolean("AllowMatchDialog", true);
			specifiedApps = getBoolean("SpecifiedApps", false);
			closedAntiFraud = getString("ClosedAntiFraud", "");
			specifiedAppsMap = new LinkedHashMap();
			JSONObject tmpSpecifiedAppsMap = null;
			try {
				// An empty or malformed stored string throws JSONException, so the map stays
				// empty.
				tmpSpecifiedAppsMap = new JSONObject(getString("SpecifiedAppsMap", ""));
			} catch (JSONException e) {
			}
			if (tmpSpecifiedAppsMap != null) {
				for (Iterator it = tmpSpecifiedAppsMap.keys(); it.hasNext(); ) {
					String pkg = (String) it.next();
					String name = tmpSpecifiedAppsMap.optString(pkg);
					specifiedAppsMap.put(pkg, name);
				}
			}
			unBrowsedMessageNum = getInt("UnBrowsedMessageNum", 0);
			jsonAnnounceString = getString("JsonAnnounceString", "");
		}
		// These and the search history load even without a login, from whatever file prefsFile
		// names at that point.
		favoriteServerIds = new PersistedIdList("FavoriteServerIds");
		recentServerIds = new PersistedIdList("RecentServerIds");
		String raw = getString("SearchHistory", "");
		searchHistory = StringUtils.isNotEmpty(raw) ? Arrays.asList(raw.split("~")) : new ArrayList();
	}

	/**
	 * Null entries are skipped.
	 */
	private static void notifyFragments() {
		for (Iterator it = fragments.iterator(); it.hasNext(); ) {
			BaseFragment fragment = (BaseFragment) it.next();
			if (fragment != null) {
				fragment.onPageReset();
			}
		}
	}

	/**
	 * Every stamped change stores both the type and the current time.
	 */
	private static void markModified(String type) {
		setModifiedType(type);
		updateModifiedDatetime();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return PrefHelper.getBoolean(FVApp.instance, prefsFile, key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return PrefHelper.getInt(FVApp.instance, prefsFile, key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return PrefHelper.getLong(FVApp.instance, prefsFile, key, defValue);
	}

	public static String getString(String key, String defValue) {
		return PrefHelper.getString(FVApp.instance, prefsFile, key, defValue);
	}

	/**
	 * Re-reads the stored id, picking up a value written since loadSettings ran.
	 */
	public static String reloadSelectedServerId() {
		selectedServerId = getString("SelectedServerId", "");
		return selectedServerId;
	}

	public static void clearJsonAnnounce() {
		jsonAnnounceString = "";
		removeSetting("JsonAnnounceString");
	}

	public static void removeSetting(String key) {
		PrefHelper.remove(FVApp.instance, prefsFile, key);
	}

	public static void refreshPrefsFile() {
		// Uses the same naming as loadSettings but reloads no values.
		if (FVNetClient.mResponseApiLoginSync.isAuthOk()) {
			prefsFile = "user-" + DigestUtils.hash(FVNetClient.mResponseApiLoginSync.userName.getBytes()) + ".sp";
		}
	}

	public static void setShowSpecifyAppsOnHome(boolean show) {
		showSpecifyAppsOnHome = show;
		saveBoolean("ShowSpecifyAppsOnHome", show);
		markModified("setting");
	}

	public static void setAllowMatchDialog(boolean allow) {
		allowMatchDialog = allow;
		saveBoolean("AllowMatchDialog", allow);
		markModified("setting");
	}

	public static void setRatingDialog(boolean enable) {
		ratingDialog = enable;
		saveBoolean("RatingDialog", enable);
		markModified("setting");
	}

	/**
	 * Like setSelectedServerId, this does not stamp a modification.
	 */
	public static void setJsonAnnounceString(String announceString) {
		jsonAnnounceString = announceString;
		saveString("JsonAnnounceString", announceString);
	}

	public static void addClosedAntiFraud(String version) {
		String newString = null;
		// Keeping a comma at both ends lets contains match whole entries: "" plus v1 gives ",v1,",
		// then v2 gives ",v1,v2,", and adding v1 again changes nothing.
		if (closedAntiFraud == null || closedAntiFraud.length() == 0) {
			newString = "," + version + ",";
		} else if (!closedAntiFraud.contains("," + version + ",")) {
			newString = closedAntiFraud + version + ",";
		}
		if (newString == null) {
			return;
		}
		closedAntiFraud = newString;
		saveString("ClosedAntiFraud", newString);
	}

	public static void setCustomDns(List list) {
		saveCustomDns(list, "setting");
	}

	/**
	 * Stores the list comma-joined and stamps it with the caller's type instead of "setting".
	 */
	public static void saveCustomDns(List list, String modifiedType) {
		customDns = list;
		saveString("CustomDns", TextUtils.join(",", list));
		markModified(modifiedType);
	}

	public static void setNetworkLock(boolean networkLock) {
		AppSettings.networkLock = networkLock;
		saveBoolean("NetworkLock", networkLock);
		markModified("setting");
	}

	public static void setAutoReconnectType(int value) {
		saveAutoReconnectType(value, "setting");
	}

	public static void saveAutoReconnectType(int value, String modifiedType) {
		autoReconnectType = value;
		saveInt("SelectedAutoReconnectType", value);
		markModified(modifiedType);
	}

	public static void setSelectedImplTypeIndex(int index, String type) {
		selectedImplTypeIndex = index;
		saveInt("SelectedImplTypeIndex", index);
		markModified(type);
		// The only setter that resets registered fragments.
		notifyFragments();
	}

	public static void setSelectedRouteMode(int index) {
		selectedRouteMode = index;
		saveInt("SelectedRouteMode", index);
		markModified("setting");
	}

	public static void setSelectedServerId(String id) {
		selectedServerId = id;
		saveString("SelectedServerId", id);
	}
}
