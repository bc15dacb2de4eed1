/*
 * Stand-in for ShareSDK's WeChat message (ShareSDK is not served by any package registry): the
 * title and description of a message that WeChat hands to the app.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public String title;
    public String description;
}
