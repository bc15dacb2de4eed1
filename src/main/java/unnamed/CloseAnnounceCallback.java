package unnamed;

import com.garralia.android.fvcore.FVNetClient;

/**
 * Reply to the announcement close request; the banner is already hidden, so the reply is not read.
 */
public final class CloseAnnounceCallback implements FVNetClient.ProgressCallback {
    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo info) {
    }
}
