/*
 * Receives messages through the library's WeChat handler activity and brings this app to the front
 * whenever a non-null request message arrives.
 */
package com.garralia.android.aijiasuclient.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null) {
            // Builds the launcher intent for this app's own package, so the app's main entry
            // screen is started.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
