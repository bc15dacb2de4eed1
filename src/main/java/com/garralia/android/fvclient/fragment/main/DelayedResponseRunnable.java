/*
 * Posted by MatchResponseCallback to deliver a match reply later: it passes the stored reply, with
 * the callback's fragment, dialog and category, to handleMatchResponse.
 */
package com.garralia.android.fvclient.fragment.main;

import com.garralia.android.fvcore.FVNetClient;

class DelayedResponseRunnable implements Runnable {
    final MatchResponseCallback matchCallback;
    final FVNetClient.ResponseInfo info;

    DelayedResponseRunnable(MatchResponseCallback callback, FVNetClient.ResponseInfo info) {
        this.matchCallback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        MatchResponseCallback cb = matchCallback;
        cb.fragment.handleMatchResponse(cb.dialog, info, cb.category);
    }
}
