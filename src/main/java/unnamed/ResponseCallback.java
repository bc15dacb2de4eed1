package unnamed;

import com.garralia.android.fvclient.fragment.main.MessageCenterFragment;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONObject;

import app.util.CommonUtils;

/**
 * Answers of page requests. For the message center: the final report frees the request id and
 * hands the parsed JSON (null on failure) to the fragment's listener; a cancelled request is
 * dropped.
 */
public final class ResponseCallback implements FVNetClient.ProgressCallback {
    public final Object owner;
    public final FragmentListener listener;

    public ResponseCallback(MessageCenterFragment fragment, FragmentListener listener) {
        this.owner = fragment;
        this.listener = listener;
    }

    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo info) {
        if (owner instanceof MessageCenterFragment) {
            if (!info.isOver) {
                return;
            }
            MessageCenterFragment fragment = (MessageCenterFragment) owner;
            if (info.isRequest(fragment.requestId)) {
                fragment.requestId = 0;
            }
            if (info.overError == FVNetClient.OverError.Canceled) {
                return;
            }
            JSONObject json = info.isOverSucceeded() ? CommonUtils.parseJsonObject(info.getResponseString()) : null;
            listener.onResponse(json);
        }
    }
}
