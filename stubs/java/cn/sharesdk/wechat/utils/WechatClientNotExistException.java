/*
 * Stand-in for ShareSDK (not served by any package registry): only the members the app calls.
 */
package cn.sharesdk.wechat.utils;

/** Reported when WeChat is not installed. */
public class WechatClientNotExistException extends Exception {
    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
