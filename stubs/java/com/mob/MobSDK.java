/*
 * Stand-in for MobSDK (not served by any package registry): only the members the app calls.
 * It reaches no server: the privacy grant is acknowledged at once.
 */
package com.mob;

import android.content.Context;

public final class MobSDK {
    private MobSDK() {
    }

    public static void init(Context context, String appKey, String appSecret) {
    }

    public static void submitPolicyGrantResult(OperationCallback<Void> callback, boolean granted) {
        if (callback != null) callback.onComplete(null);
    }
}
