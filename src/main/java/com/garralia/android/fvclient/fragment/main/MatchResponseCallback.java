/*
 * Handles a match reply while keeping the matching dialog up for at least one second. It clears
 * the fragment's matchRequestId when the reply is for that request. It then passes the reply on at
 * once if the request was canceled or a second has passed; otherwise it posts a
 * DelayedResponseRunnable for the rest of the second, for example 1000 - 300 = 700 ms after a 300
 * ms reply.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Handler;

import com.garralia.android.fvclient.model.FVModelCategory;
import com.garralia.android.fvcore.FVNetClient;

import app.util.MessageDialog;

class MatchResponseCallback implements FVNetClient.ProgressCallback {
    final BaseServersFragment fragment;
    final long startTime;
    final MessageDialog dialog;
    final FVModelCategory category;

    MatchResponseCallback(BaseServersFragment fragment, long startTime, MessageDialog dialog, FVModelCategory category) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.dialog = dialog;
        this.category = category;
    }

    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo responseInfo) {
        if (responseInfo.isRequest(fragment.matchRequestId)) {
            fragment.matchRequestId = 0;
        }
        final long endTime = System.currentTimeMillis();
        // Math.abs keeps elapsed non-negative, so the delay stays at most 1000 ms if the clock
        // moves backward.
        long elapsed = Math.abs(endTime - startTime) ;
        if (responseInfo.overError == FVNetClient.OverError.Canceled || elapsed >= 1000) {
            fragment.handleMatchResponse(dialog, responseInfo, category);
        } else {
            // The no-argument Handler posts to the looper of the thread running this callback.
            new Handler().postDelayed(
                    new DelayedResponseRunnable(this, responseInfo),
                   1000  - elapsed);
        }
    }
}
