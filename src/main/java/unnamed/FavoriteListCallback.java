package unnamed;

import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.settings.AppSettings;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.StringUtils;

/**
 * Response of ClientApiUser/UserVpnServerFavoriteList. A "Success" result with a Data array
 * replaces the stored favorite ids; in every case the screen then rebuilds its favorites and ping
 * views.
 */
public class FavoriteListCallback implements FVNetClient.ProgressCallback {
    private final BaseServersFragment fragment;

    public FavoriteListCallback(BaseServersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo responseInfo) {
        // Only the response for the current request id clears it.
        if (responseInfo.isRequest(fragment.favoriteRequestId)) {
            fragment.favoriteRequestId = 0;
        }
        JSONObject rootJson = CommonUtils.parseJsonObject(responseInfo.getResponseString());
        if (!responseInfo.isOverSucceeded() || rootJson == null) {
            if (responseInfo.overError != FVNetClient.OverError.Canceled) {
                Logger.error("loadFavoriteServersFromWeb failed");
            }
        } else if (!StringUtils.equals2(rootJson.optString("Result"), "Success")) {
            Logger.error("loadFavoriteServersFromWeb result failed");
        } else {
            JSONArray rootArray = rootJson.optJSONArray("Data");
            if (rootArray != null) {
                // An empty array clears the favorites; empty ids are skipped.
                AppSettings.favoriteServerIds.clear();
                for (int i = 0; i < rootArray.length(); i++) {
                    String favoriteId = rootArray.optString(i);
                    if (StringUtils.isNotEmpty(favoriteId)) {
                        AppSettings.favoriteServerIds.append(favoriteId);
                    }
                }
            }
        }
        fragment.onServersChanged();
        fragment.onReportsChanged(null);
    }
}
