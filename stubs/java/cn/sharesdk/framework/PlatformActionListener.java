/*
 * Stand-in for ShareSDK (not served by any package registry): only the members the app calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** How a platform action ended. action is e.g. Platform.ACTION_SHARE. */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
