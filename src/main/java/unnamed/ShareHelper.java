package unnamed;

import android.widget.Toast;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvcore.FVNetClient;

import java.util.HashMap;

import app.items.LoginSync;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Shares the invitation page to WeChat through ShareSDK: the link, text and icon come from the
 * login sync. How it ended is told in a toast.
 */
public final class ShareHelper implements PlatformActionListener {
    private ShareHelper() {
    }

    public static void share(MainActivity activity) {
        LoginSync loginSync = FVNetClient.mResponseApiLoginSync;
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(activity.getString(R.string.title_invitation));
        params.setText(loginSync.inviterShareText);
        params.setUrl(loginSync.inviterShareUrl);
        params.setImageUrl(loginSync.shareIconUrl);
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(new ShareHelper());
        platform.share(params);
    }

    // ShareSDK may answer on its own thread, so the toasts are posted to the main thread.

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        FVApp.runOnMainThread(() -> Toast.makeText(FVApp.appContext, R.string.prompt_share_succeeded, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        FVApp.runOnMainThread(() -> Toast.makeText(FVApp.appContext, R.string.prompt_share_failed, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onCancel(Platform platform, int action) {
        FVApp.runOnMainThread(() -> Toast.makeText(FVApp.appContext, R.string.prompt_share_cancel, Toast.LENGTH_SHORT).show());
    }
}
