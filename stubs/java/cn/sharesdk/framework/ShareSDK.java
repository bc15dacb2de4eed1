/*
 * Stand-in for ShareSDK (not served by any package registry): only the members the app calls.
 * It knows the WeChat platform only.
 */
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {
    private ShareSDK() {
    }

    /** The platform of that name, or null for one this stand-in does not know. */
    public static Platform getPlatform(String name) {
        return Wechat.NAME.equals(name) ? new Wechat() : null;
    }
}
