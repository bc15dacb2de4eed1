/*
 * Keeps an ordered list of ids in memory and stores it as one comma-joined string under its key
 * through AppSettings. Each mutator other than clear saves immediately, and clear deletes the key.
 * resolve turns the ids into Server objects through a LoginSync cache.
 */
package app.settings;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.items.LoginSync;
import app.items.Server;

public class PersistedIdList {
	private String key;
	private ArrayList ids = new ArrayList();

	PersistedIdList(String key) {
		this.key = key;
		// A missing key gives null, so the list starts empty.
		String savedServerIds = AppSettings.getString(key, null);
		if (!TextUtils.isEmpty(savedServerIds)) {
			ids.addAll(Arrays.asList(savedServerIds.split(",")));
		}
	}

	private void save() {
		AppSettings.saveString(key, TextUtils.join(",", ids));
	}

	public void append(String id) {
		// Removing first means an existing id is moved to the end, never duplicated.
		ids.remove(id);
		ids.add(id);
		save();
	}

	public void clear() {
		ids.clear();
		// Deletes the key instead of storing an empty string.
		AppSettings.removeSetting(key);
	}

	public boolean contains(String id) {
		return ids.contains(id);
	}

	public ArrayList resolve(LoginSync loginSyncCache) {
		Server server;
		ArrayList serverList = new ArrayList();
		Iterator itr = ids.iterator();
		while (itr.hasNext()) {
			// Ids with no cached server are skipped, so the result can be shorter than the list.
			server = loginSyncCache.getCachedServer((String) itr.next());
			if (server != null) {
				serverList.add(server);
			}
		}
		return serverList;
	}

	public void moveToFront(String id) {
		ids.remove(id);
		ids.add(0, id);
		save();
	}

	/**
	 * @param id       id to insert
	 * @param maxCount maximal count of ids in list
	 */
	public void addLimited(String id, int maxCount) {
		ids.remove(id);
		ids.add(0, id);
		// Trims from the end, so [a,b,c] with addLimited(d, 3) becomes [d,a,b].
		while (ids.size() > maxCount) {
			ids.remove(ids.size() - 1);
		}
		save();
	}

	public void remove(String id) {
		ids.remove(id);
		save();
	}

}
