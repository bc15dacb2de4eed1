/*
 * Runs an app-to-app OAuth login with the Kwai app and turns its result into a token bundle for a
 * ShareSDK AuthorizeListener. Callers set up the shared singleton with app id, secret, activity
 * and listener, then call authorize. authorize checks the id and scope, held in KwaiApiManager's
 * static fields or read from meta-data, and checks which target apps are installed and support the
 * API. It then posts an AuthTask on the UI thread. Results come back through the callback field,
 * which authorize stores on KwaiApiManager. On success, a background thread trades the returned
 * code for an access token over HTTP and reports a Bundle or an error to the listener.
 */
package cn.sharesdk.kuaishou;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.network.SSDKNetworkHelper;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.tools.network.KVPair;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AuthCallback;
import unnamed.AuthParams;
import unnamed.AuthRequest;
import unnamed.AuthResponse;
import unnamed.AuthTask;
import unnamed.ErrorReporter;
import unnamed.KwaiApiManager;
import unnamed.PackageUtils;

public class KwaiAuthorizer {
	public static String USER_INFO_TYPE = "user_info";
	/**
	 * This state is sent with every request and passed back to onFailed. It is public and not
	 * final, so any caller can change it before authorize reads it.
	 */
	public static String STATE = "3421";

	/**
	 * appId and appSecret feed only the token request. authorize takes its app id from
	 * KwaiApiManager instead, so the two values can differ.
	 */
	private String appId;
	private String appSecret;
	private Activity activity;
	private AuthorizeListener listener;
	private SSDKNetworkHelper networkHelper;
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads see a
	 * fully constructed instance.
	 */
	private static volatile KwaiAuthorizer instance = null;
	
	private KwaiAuthorizer() {
		networkHelper = SSDKNetworkHelper.getInstance();
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setAuthorizeListener(AuthorizeListener listener) {
		this.listener = listener;
	}
	
	public static KwaiAuthorizer getInstance() {
		// double check
		if (instance == null) {
			synchronized (KwaiAuthorizer.class) {
				// The second check inside the lock stops two threads that both saw null from
				// creating two instances.
				if (instance == null) {
					instance = new KwaiAuthorizer();
				}
			}
		}
		return instance;
	}
	/**
	 * If the app id, scope or state is missing, this returns without telling the listener; those
	 * cases go only to ErrorReporter. Later failures go through the callback's onFailed, which
	 * turns them into listener errors.
	 */
	public void authorize(AuthorizeListener listener) {
		setAuthorizeListener(listener);
		String state = STATE;
		AuthRequest request = new AuthRequest();
		KwaiApiManager.getInstance();
		if (TextUtils.isEmpty(KwaiApiManager.appId)) {
			try {
				// If the lookup or substring throws, the exception is only printed and appId keeps
				// its old value. Only null stops here; an empty value is caught by the next check,
				// with a different message.
				KwaiApiManager.appId = KwaiApiManager.getMetaData(KwaiApiManager.context, "KWAI_APP_ID").substring(7);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (KwaiApiManager.appId == null) {
				ErrorReporter.reportMissingMetaData("KWAI_APP_ID meta-data cannot be null or empty");
				return;
			}
		}
		String kwaiAppId = KwaiApiManager.appId;
		if (TextUtils.isEmpty(kwaiAppId)) {
			ErrorReporter.reportInvalidParam("appId is empty, please set in build.gradle");
			return;
		}
		request.appId = kwaiAppId;
		KwaiApiManager.getInstance();
		if (TextUtils.isEmpty(KwaiApiManager.scope)) {
			try {
				KwaiApiManager.scope = KwaiApiManager.getMetaData(KwaiApiManager.context, "KWAI_SCOPE");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// As with the app id, a thrown lookup leaves scope unchanged, and an empty scope falls
			// through to the check below.
			if (KwaiApiManager.scope == null) {
				ErrorReporter.reportMissingMetaData("KWAI_SCOPE meta-data cannot be null or empty");
				return;
			}
		}
		String scope = KwaiApiManager.scope;
		if (TextUtils.isEmpty(scope)) {
			ErrorReporter.reportInvalidParam("scope is empty");
			return;
		}
		request.scope = scope;
		if (TextUtils.isEmpty(state)) {
			ErrorReporter.reportInvalidParam("state is empty");
			return;
		}
		request.state = state;
		// loginType 1 makes the installed and supported checks below run. Since only kwai_app is
		// listed, this method never reaches the nebula branches.
		request.loginType = 1;
		request.platforms = new String[]{"kwai_app"};
		AuthParams params = new AuthParams();
		params.scope = (String) request.scope;
		params.state = state;
		params.enabled = true;
		request.params = params;
		((AuthParams) request.params).appId = (String) request.appId;
		KwaiApiManager manager = KwaiApiManager.getInstance();
		Activity activity = this.activity;
		// This must be assigned before the first onFailed below, because every failure path reads
		// manager.callback.
		manager.callback = this.callback;
		if (activity == null || activity.isFinishing()) {
			Log.e("KwaiApi", "Please don't finish activity");
			((AuthCallback) manager.callback).onFailed((String) request.state, -1009, "CODE_FAIL_GHOST_ACTIVITY");
			return;
		}
		if (request.loginType == 1) {
			Application context = KwaiApiManager.context;
			String[] platforms = (String[]) request.platforms;
			// platforms whose app is installed
			ArrayList<String> installed = new ArrayList<String>(2);
			for (String name : platforms) {
				if (name.equals("kwai_app")) {
					if (PackageUtils.isAppInstalled(context, "com.smile.gifmaker")) {
						installed.add("kwai_app");
					}
				} else if (name.equals("nebula_app") && PackageUtils.isAppInstalled(context, "com.kuaishou.nebula")) {
					installed.add("nebula_app");
				}
			}
			// The failure codes are -1005 when no listed app is installed and -1006 when none
			// supports the API. Each returns before any task is posted.
			if (installed.isEmpty()) {
				Log.e("KwaiApi", "Please install latest kwai app");
				((AuthCallback) manager.callback).onFailed((String) request.state, -1005, "CODE_CANCEL_NO_APP");
				return;
			}
			Application supportContext = KwaiApiManager.context;
			// installed platforms whose app supports the kwai api
			ArrayList<String> supported = new ArrayList<String>(2);
			for (String name : installed) {
				if (name.equals("kwai_app")) {
					if (PackageUtils.isApiSupported(supportContext, "com.smile.gifmaker")) {
						supported.add("kwai_app");
					}
				} else if (name.equals("nebula_app") && PackageUtils.isApiSupported(supportContext, "com.kuaishou.nebula")) {
					supported.add("nebula_app");
				}
			}
			if (supported.isEmpty()) {
				Log.e("KwaiApi", "Please install latest kwai app that support kwai api");
				((AuthCallback) manager.callback).onFailed((String) request.state, -1006, "CODE_CANCEL_APP_UNSUPPORT");
				return;
			}
			// The first supported name wins and is stored statically, where it is read just below.
			// For example, installed [kwai_app] and supported [kwai_app] gives kwai_app.
			KwaiApiManager.platform = supported.get(0);
		}
		String platform = KwaiApiManager.platform;
		// This is checked again because the activity may have started finishing during the package
		// checks. activity is not null here, since the null case returned earlier.
		if (activity.isFinishing()) {
			((AuthCallback) manager.callback).onFailed((String) request.state, -1008, "REQUEST_EXECUTE_FAIL");
		} else {
			// runOnUiThread runs the task at once if already on the UI thread; otherwise it queues
			// it.
			activity.runOnUiThread(new AuthTask(request, activity, platform, manager, 2));
		}
	}

	/**
	 * Sends the code with the stored appId and appSecret as GET pairs and returns the raw JSON
	 * text. Any Throwable is logged and becomes null, which onSuccess reports as an empty token.
	 */
	public String requestAccessToken(String code) {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("grant_type", "code"));
		params.add(new KVPair<String>("app_id", appId));
		params.add(new KVPair<String>("app_secret", appSecret));
		params.add(new KVPair<String>("code", code));
		try {
			return networkHelper.httpGet("https://open.kuaishou.com/oauth2/access_token", params, "/oauth2/access_token", 68);
		} catch (Throwable t) {
			SSDKLog.b().a("Kuaishou getAuthorizeOpenId catch");
			SSDKLog.b().b(t);
		}
		return null;
	}

	/**
	 * Unlike the token request, failures here reach the caller, and this appId parameter shadows
	 * the field. A null response gives null, not an empty map.
	 */
	public HashMap<String, Object> getUserInfo(String accessToken, String appId) throws Throwable {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("app_id", appId));
		params.add(new KVPair<String>("access_token", accessToken));
		String rtn = networkHelper.httpGet("https://open.kuaishou.com/openapi/user_info", params, "/openapi/user_info", 68);
		if (rtn != null) {
			Hashon hashon = new Hashon();
			return hashon.fromJson(rtn);
		}
		return null;
	}

	/**
	 * Each method forwards to whatever listener is set when it fires, so changing the listener
	 * while a login is in progress sends the result to the new listener.
	 */
	AuthCallback callback = new AuthCallback() {

		@Override
		public void onCancel() {
			if (getAuthorizeListener(KwaiAuthorizer.this) != null) {
				getAuthorizeListener(KwaiAuthorizer.this).onCancel();
			} else {
				SSDKLog.b().a("Please set authorizeListener");
			}
		}

		@Override
		public void onFailed(String state,int errorCode, String errorMsg) {
			if (getAuthorizeListener(KwaiAuthorizer.this) != null) {
				getAuthorizeListener(KwaiAuthorizer.this).onError(new Throwable("error: "+errorCode+" error message: "+errorMsg));
			} else {
				SSDKLog.b().a("Please set authorizeListener");
			}
		}

		@Override
		public void onSuccess(AuthResponse resp) {
			final String code = resp.code;
			// The network call runs on a new thread, so the listener methods below are called off
			// the UI thread.
			new Thread() {
				public void run() {
					if (!TextUtils.isEmpty(code)) {
						String brief = requestAccessToken(code);
						if (brief == null) {
							if (getAuthorizeListener(KwaiAuthorizer.this) != null) {
								getAuthorizeListener(KwaiAuthorizer.this).onError(new Throwable("Authorize token is empty"));
							}
							return;
						}
						Bundle bundle = new Bundle();
						HashMap<String, Object> aftAccess = new Hashon().fromJson(brief);
						String str = "result";
						// A response without a result key is passed whole as the error message.
						if (!aftAccess.containsKey(str)) {
							if (getAuthorizeListener(KwaiAuthorizer.this) != null) {
								getAuthorizeListener(KwaiAuthorizer.this).onError(new Throwable(brief));
							}
							return;
						}

						// For example, result 1 builds a bundle of six strings, and a missing
						// field such as refresh_token becomes the text "null" through
						// String.valueOf. Any other number, such as 0 with error and error_msg,
						// becomes one error whose message joins the three values with spaces.
						int code0 = Integer.parseInt(String.valueOf(aftAccess.get(str)));
						if (code0 == 1) {
							str = "access_token";
							bundle.putString("result", String.valueOf(aftAccess.get("result")));
							bundle.putString(str, String.valueOf(aftAccess.get(str)));
							String str_openId = "open_id";
							bundle.putString(str_openId, String.valueOf(aftAccess.get(str_openId)));
							bundle.putString("expires_in", String.valueOf(aftAccess.get("expires_in")));
							bundle.putString("token_type", String.valueOf(aftAccess.get("token_type")));
							bundle.putString("refresh_token", String.valueOf(aftAccess.get("refresh_token")));
							if (getAuthorizeListener(KwaiAuthorizer.this) != null) {
								getAuthorizeListener(KwaiAuthorizer.this).onComplete(bundle);
							} else {
								SSDKLog.b().a("Please set authorizeListener");
							}
						} else {
							String result = String.valueOf(aftAccess.get("result"));
							str = "result";
							bundle.putString(str, result);
							String error = String.valueOf(aftAccess.get("error"));
							str = "error";
							bundle.putString(str, error);
							String error_msg = String.valueOf(aftAccess.get("error_msg"));
							str = "error_msg";
							bundle.putString(str, error_msg);
							if (getAuthorizeListener(KwaiAuthorizer.this) != null) {
								getAuthorizeListener(KwaiAuthorizer.this)
										.onError(new Throwable(result + " " + error + " " + error_msg));
							}
						}
					} else {
						if (getAuthorizeListener(KwaiAuthorizer.this) != null) {
							getAuthorizeListener(KwaiAuthorizer.this).onError(new Throwable("get code is null"));
						}
					}
				}
			}.start();
		}
	};

	/**
	 * Reads the field on each call, so it returns null until setAuthorizeListener or authorize has
	 * run.
	 */
	public static AuthorizeListener getAuthorizeListener(KwaiAuthorizer authorizer) {
		return authorizer.listener;
	}

}
