package unnamed;

import androidx.fragment.app.Fragment;

import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONObject;

import app.config.AppConfig;
import app.settings.AppSettings;
import app.util.CommonUtils;

/**
 * Replies to MainActivity's message-center and upgrade requests, by kind: 0 the unread message
 * count, 1 the announcement, 2 the upgrade record. Counts and announcements are stored and the
 * current page refreshed; a delivered upgrade record is cleared.
 */
public final class ApiCallback implements FVNetClient.ProgressCallback {
    public final MainActivity activity;
    public final int kind;

    public ApiCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo info) {
        if (!info.isOver) {
            return;
        }
        if (kind == 2) {
            activity.upgradeRequestId = 0;
        }
        if (!info.isOverSucceeded()) {
            return;
        }
        JSONObject response = CommonUtils.parseJsonObject(info.getResponseString());
        if (response == null || !"Success".equals(response.optString("Result"))) {
            return;
        }
        switch (kind) {
            case 0: {
                JSONObject data = response.optJSONObject("Data");
                AppSettings.setUnBrowsedMessageNum(data == null ? 0 : data.optInt("Count"));
                break;
            }
            case 1: {
                JSONObject data = response.optJSONObject("Data");
                AppSettings.setJsonAnnounceString(data == null ? "" : data.toString());
                break;
            }
            default:
                AppConfig.setStringPref("UpgradeRecord", "");
                return;
        }
        Fragment fragment = activity.getCurrentFragment();
        if (fragment instanceof BaseFragment && fragment.isAdded()) {
            ((BaseFragment) fragment).onPageHidden();
        }
    }
}
