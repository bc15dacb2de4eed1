/*
 * Drives the home screen of the client from shared static state: FVNetClient.mResponseApiLoginSync
 * for account and server data, AppSettings for the selection and preferences, and
 * ConnectionUtil.manager for connection state. onCreateView binds the views and colors, then
 * reaches refreshHomeUi through onPageHidden. refreshHomeUi rebuilds the countdown, selected
 * server, connection block (via onPageVisible), announcement banner, protocol label and the left
 * setting block. Ping results come in through onReportsChanged and are drawn by showPingReport.
 * onStart registers the fragment with the ping manager and AppSettings, and onStop undoes each
 * registration; lastState lets one-time work run only when the connection state changes.
 */
package com.garralia.android.fvclient.fragment.main;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.view.CircularProgressView;
import com.garralia.android.fvclient.view.FVConnectButton;
import com.garralia.android.fvclient.vpn.FVConnectionState;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVPingManager;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Map;

import app.items.Announce;
import unnamed.LinkSpan;
import app.config.AppConfig;
import app.settings.AppSettings;
import unnamed.Analytics;
import unnamed.BaseFragment;
import unnamed.CloseAnnounceCallback;
import unnamed.DeviceUtil;
import unnamed.HomeActionRunnable;
import app.util.Logger;
import app.items.LoginSync;
import app.items.MarkFeature;
import unnamed.MessageDialog;
import unnamed.NetworkLockClickListener;
import unnamed.RequestParams;
import app.util.CommonUtils;
import app.items.Server;
import app.items.Mark;
import unnamed.SpecifyAppsClickListener;
import app.util.StringUtils;
import unnamed.ViewTask;
import unnamed.ConnectionUtil;

public class HomeFragment extends BaseFragment implements View.OnClickListener, FVPingManager.PingReportListener
{
	/**
	 * Static, so one dialog reference is shared by every instance; onPageVisible keeps the last
	 * transition prompt here and dismisses it when the state leaves 0 and 200.
	 */
	public static MessageDialog promptDialog;
	public static final FVPingManager pingManager = FVPingManager.Instance();

	public Toolbar toolbar;
	public View rootView;

	public View announceLayout;
	public TextView announceText;
	public ImageView announceClose;
	public Announce announce;
	public TextView expirationText;
	public FVConnectButton connectButton;
	public View layoutRxBytes;
	public TextView textRxBytes;
	public TextView textStatus;
	public View layoutTxBytes;
	public TextView textTxBytes;
	public TextView textMessage;
	public View layoutSelectServer;
	public View layoutSrvGroupIcon;
	public TextView textProvince;
	public ImageView imageFlag;
	public TextView textSelectedServer;
	public TextView textCurrentServerTitle;
	public TextView textBriefResult;
	public TextView textFullResult;
	public ImageView imageLeftSettingIcon;
	public View layoutVpnMode;
	public ImageView imageVpnModeIcon;
	public TextView textVpnMode;
	/**
	 * The four ping colors are read once in onCreateView before onPageHidden runs, because
	 * showPingReport needs them on the first refresh.
	 */
	public int badColor;
	public int mediumColor;
	public int goodColor;
	public int grayColor;
	/**
	 * Previous connection state seen by onPageVisible. It starts at 0, so a first call in state 0
	 * is not treated as a change, while a first call in state 200 is.
	 */
	public int lastState = 0;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_share_white, menu);
	}

	/**
	 * Every view field must be bound before the closing onPageHidden call, which runs the full
	 * refresh and touches nearly all of them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
		announceLayout = rootView.findViewById(R.id.homeAnnounceTopLayout);
		announceText = (TextView)rootView.findViewById(R.id.homeAnnounceTopText);
		announceClose = (ImageView)rootView.findViewById(R.id.homeAnnounceTopClose);
		expirationText = (TextView)rootView.findViewById(R.id.textExpirationCountdown);
		connectButton = (FVConnectButton)rootView.findViewById(R.id.buttonOnOff);
		layoutRxBytes = rootView.findViewById(R.id.layoutNetRxBytes);
		textRxBytes = (TextView)rootView.findViewById(R.id.textNetRxBytes);
		textStatus = (TextView)rootView.findViewById(R.id.textStatusContent);
		layoutTxBytes = rootView.findViewById(R.id.layoutNetTxBytes);
		textTxBytes = (TextView)rootView.findViewById(R.id.textNetTxBytes);
		textMessage = (TextView)rootView.findViewById(R.id.textMessageContent);
		layoutSelectServer = rootView.findViewById(R.id.layoutSelectServer);
		layoutSrvGroupIcon = rootView.findViewById(R.id.layoutSrvGroupIcon);
		textProvince = (TextView)rootView.findViewById(R.id.textProvinceAbbreviation);
		imageFlag = (ImageView)rootView.findViewById(R.id.imageFlag);
		textSelectedServer = (TextView)rootView.findViewById(R.id.textSelectedServer);
		textCurrentServerTitle = (TextView)rootView.findViewById(R.id.textCurrentServerTitle);
		textBriefResult = (TextView)rootView.findViewById(R.id.textSelectedServerBriefResult);
		textFullResult = (TextView)rootView.findViewById(R.id.textSelectedServerFull);
		imageLeftSettingIcon = (ImageView)rootView.findViewById(R.id.imageHomeLeftSettingViewIcon);
		layoutVpnMode = rootView.findViewById(R.id.layoutVpnMode);
		imageVpnModeIcon = (ImageView)rootView.findViewById(R.id.imageVpnModeIcon);
		textVpnMode = (TextView)rootView.findViewById(R.id.textVpnMode);
		setupToolbar(toolbar);
		refreshMenu();
		// On a television the toolbar is kept focusable by the keypad; the setter only exists from
		// API 26.
		if (DeviceUtil.isTelevision(activity)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				toolbar.setTouchscreenBlocksFocus(false);
			}
		}
		updateIconVisibility();
		badColor = activity.getColor(R.color.colorServerPingBad);
		mediumColor = activity.getColor(R.color.colorServerPingMedium);
		goodColor = activity.getColor(R.color.colorServerPingGood);
		grayColor = activity.getColor(R.color.colorGray);
		announceClose.setOnClickListener(this);
		expirationText.setOnClickListener(this);
		connectButton.setOnClickListener(this);
		layoutSelectServer.setOnClickListener(this);
		layoutVpnMode.setOnClickListener(this);
		onPageHidden();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_share) {
			activity.navigateToDestination(R.id.action_tabFragment_to_invitationFragment);
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			// 客服
			activity.navigateToDestination(R.id.action_tabFragment_to_supportFragment);
			return true;
		}
		return false;
	}

	@Override
	public void initImmersionBar()
	{
		ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false, 0.2f).navigationBarColor(R.color.colorWhite)
			.navigationBarDarkIcon(true).titleBar(toolbar).init();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A cached, not-full-load server is pinged again when the fragment resumes, but only while
		// not connected; refreshHomeUi then redraws with whatever report is already stored.
		Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
		if (server != null) {
			if (!server.fullLoad) {
				if (!ConnectionUtil.manager.isConnected()) {
					pingManager.pingSingle(server);
				}
			}
		}
		refreshHomeUi();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Installed here and cleared in onStop, so the connection manager only holds a reference
		// to this fragment while it is started.
		ConnectionUtil.manager.animationRunnable = new ViewTask(4, this);
		pingManager.addCallback(this);
		AppSettings.registerFragment(this);
		// In state 200 the refresh task is restarted; removing it first keeps a second copy from
		// being queued. In any other state the time is marked and the refresh is stopped.
		if (ConnectionUtil.manager.getConnectionState().mState == 200) {
			handler.removeCallbacks(refreshTask);
			handler.post(refreshTask);
		} else {
			AppConfig.markTime("ConnectSuccessTime");
			cancelRefresh();
		}
	}

	@Override
	public void onStop()
	{
		cancelRefresh();
		// A running progress animation is ended and then cancelled, and the progress is reset to
		// 0, so the button does not resume from a stale position on the next start.
		CircularProgressView progressView = connectButton.progressView;
		ValueAnimator animator = progressView.animator;
		if (animator != null && animator.isRunning()) {
			progressView.animator.end();
			progressView.animator.cancel();
		}
		progressView.setProgress(0);
		AppSettings.unregisterFragment(this);
		pingManager.removeCallback(this);
		ConnectionUtil.manager.animationRunnable = null;
		// Registrations are removed in the reverse of the order used in onStart, before the
		// superclass stop.
		super.onStop();
	}

	@Override
	public void onTick(long duration)
	{
		textStatus.setText(formatDuration(duration));
	}

	@Override
	public void onReportsChanged(Map<String, FVPingManager.PingReport> reportMap)
	{
		// Only the report for the selected server is shown, and only when it is not full load,
		// since a full-load server shows textFullResult in place of the ping text.
		if (StringUtils.isNotEmpty(AppSettings.selectedServerId)) {
			Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(AppSettings.selectedServerId);
			if (server != null && !server.fullLoad) {
				showPingReport(reportMap.get(AppSettings.selectedServerId));
			}
		}
	}

	@Override
	public void onPageVisible()
	{
		FVConnectionState state = ConnectionUtil.manager.getConnectionState();
		Logger.debug("state: " + state.mState + "," + state.mFailureType + "," + state.mFailureMessage);
		LoginSync s = FVNetClient.mResponseApiLoginSync;
		String stateString = state.getStateString(FVApp.appContext);
		String messageString = state.getMessageString(activity);
		// For trial or expired accounts the countdown set by refreshHomeUi (which hides it for
		// them) is replaced here: the usage-left text is shown only in state 0 and hidden
		// otherwise.
		if ("Trial".equals(s.membershipStatus) || s.expired) {
			if (state.mState == 0) {
				expirationText.setText(FVNetClient.mResponseApiLoginSync.getUsageLeftText(activity));
				expirationText.setVisibility(View.VISIBLE);
			} else {
				expirationText.setVisibility(View.GONE);
			}
		}
		switch (state.mState) {
			case 200:
				// On entering state 200 the periodic refresh is restarted and the activity's
				// prompt flag is reset, so that prompt can appear again on a later connection.
				if (lastState != state.mState) {
					handler.removeCallbacks(refreshTask);
					handler.post(refreshTask);
					activity.huaweiPromptShown = false;
				}
				layoutRxBytes.setVisibility(View.VISIBLE);
				textRxBytes.setText(state.getFriendlyNetRxBytesUnit());
				layoutTxBytes.setVisibility(View.VISIBLE);
				textTxBytes.setText(state.getFriendlyNetTxBytesUnit());
				// The message line shows the network-lock text only when the lock is in use and
				// the state has a message; otherwise it stays INVISIBLE so the layout keeps its
				// height.
				if (state.mUsingNetworkLock && StringUtils.isNotEmpty(messageString)) {
					textMessage.setText(getString(R.string.text_network_lock_in_force, messageString));
					textMessage.setVisibility(View.VISIBLE);
				} else {
					textMessage.setVisibility(View.INVISIBLE);
				}
				break;
			case 0:
				textStatus.setText(stateString);
				// Work on entering state 0: refresh login data, stop the periodic refresh, show at
				// most one prompt (timeout first, then identity check, then the free-trial limit),
				// and ping the selected server again.
				if (lastState != state.mState) {
					activity.refreshLoginSync();
					cancelRefresh();
					if (state.isNetworkTimeout()) {
						MessageDialog d = new MessageDialog();
						d.setTitleRes(R.string.title_timeout_change_server);
						d.setMessageRes(R.string.state_timeout_change_server);
						d.setPositiveButton(R.string.action_ok, null);
						d.show();
						promptDialog = d;
					} else if (state.isAuthKyc()) {
						MessageDialog d = new MessageDialog();
						d.setMessageRes(R.string.state_auth_kyc);
						d.centerMessage = true;
						d.setPositiveButton(R.string.action_auth_kyc, new HomeActionRunnable(this, 0));
						d.setNegativeButton(R.string.action_got_it, null);
						d.cancelable = false;
						d.cancelAction = null;
						d.show();
						promptDialog = d;
					} else if (state.isAuthLimitFreeTrial()) {
						// promptDialog is only replaced when one of the three cases matches; in
						// any other state-0 change it keeps its previous value.
						promptDialog = MessageDialog.showMessage(activity.getString(R.string.prompt_auth_limit_test_user));
					}
					Server server = s.getCachedServer(AppSettings.selectedServerId);
					if (server != null) {
						pingManager.pingSingle(server);
					}
				}
				layoutRxBytes.setVisibility(View.INVISIBLE);
				layoutTxBytes.setVisibility(View.INVISIBLE);
				if (StringUtils.isNotEmpty(messageString)) {
					textMessage.setText(messageString);
					textMessage.setVisibility(View.VISIBLE);
				} else {
					textMessage.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				layoutRxBytes.setVisibility(View.INVISIBLE);
				layoutTxBytes.setVisibility(View.INVISIBLE);
				textMessage.setVisibility(View.INVISIBLE);
				textStatus.setText(stateString);
				// Any state other than 0 and 200 dismisses the last stored prompt so it does not
				// stay over the screen during the change.
				if (promptDialog != null) {
					promptDialog.dismiss();
					promptDialog = null;
				}
				break;
		}
		connectButton.setConnectStatus(state);
		// Recorded last so the checks above compare against the state from the previous call.
		lastState = state.mState;
	}

	@Override
	public void onPageHidden()
	{
		LoginSync s = FVNetClient.mResponseApiLoginSync;
		// A selected server whose cached status is not "ok" is cleared, so the following refresh
		// shows the choose-a-server text instead of an unusable server.
		Server server = s.getCachedServer(AppSettings.selectedServerId);
		if (server != null) {
			if (!"ok".equals(server.status)) {
				AppSettings.selectedServerId = "";
			}
		}
		// The dotted support icon marks unread tickets; any count above zero picks it.
		toolbar.setNavigationIcon(s.ticketUnreadCount > 0 ? R.drawable.ic_navigation_contact_support_dot : R.drawable.ic_navigation_contact_support_normal);
		toolbar.setNavigationContentDescription(R.string.action_contact_support);
		activity.invalidateOptionsMenu();
		refreshHomeUi();
	}

	@Override
	public void onPageReset()
	{
		// Any index other than 1 or 2, including negative values, falls to the automatic label.
		switch (AppSettings.selectedImplTypeIndex) {
			case 1: // UDP
				textVpnMode.setText(R.string.prompt_impl_udp);
				break;
			case 2: // TCP
				textVpnMode.setText(R.string.prompt_impl_tcp);
				break;
			default: // 自动
				textVpnMode.setText(R.string.prompt_impl_auto);
				break;
		}
	}

	public void updateIconVisibility()
	{
		// Snaps xdpi up to the next standard density bucket. If the reported densityDpi is above
		// that bucket, the icons are hidden to save room. For example, xdpi 400 gives bucket 480,
		// and a densityDpi of 560 hides the icons. When xdpi is above 640, bucketDpi stays 0 and the
		// icons are always shown.
		boolean hideIcons = false;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float dpi = metrics.xdpi;
		int bucketDpi = 0;
		if (dpi <= 120) {
			bucketDpi = 120;
		} else if (dpi <= 160) {
			bucketDpi = 160;
		} else if (dpi <= 240) {
			bucketDpi = 240;
		} else if (dpi <= 320) {
			bucketDpi = 320;
		} else if (dpi <= 480) {
			bucketDpi = 480;
		} else if (dpi <= 640) {
			bucketDpi = 640;
		}
		hideIcons = bucketDpi != 0 && metrics.densityDpi > bucketDpi;
		imageVpnModeIcon.setVisibility(hideIcons ? View.GONE : View.VISIBLE);
		imageLeftSettingIcon.setVisibility(hideIcons ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Display metrics can change with the configuration, so the icon decision is recomputed.
		updateIconVisibility();
	}

	public void showPingReport(FVPingManager.PingReport report)
	{
		// A missing report returns early and leaves the previous text and color in place.
		if (report == null) {
			return;
		}
		// A ping in progress takes precedence over any stored result and is drawn in gray.
		if (report.pingState == -2002 || report.pingState == -2003) {
			textBriefResult.setText(R.string.text_server_response_speed_testing);
			textBriefResult.setTextColor(grayColor);
		} else if (report.pingResult < 0) {
			int reason;
			if (report.pingResult == -1002) {
				reason = R.string.text_server_response_timeout;
			} else if (report.pingResult == -1003) {
				reason = R.string.text_server_response_error;
			} else {
				reason = R.string.text_server_response_unknown;
			}
			textBriefResult.setText(reason);
			textBriefResult.setTextColor(grayColor);
		} else {
			textBriefResult.setText(getString(R.string.text_server_response_millisecond, report.pingResult));
			// Latency is colored by fixed limits: for example 350 ms is good, 400 and 699 ms are
			// medium, and 700 ms or more is bad.
			if (report.pingResult >= 700) {
				textBriefResult.setTextColor(badColor);
			} else if (report.pingResult >= 400) {
				textBriefResult.setTextColor(mediumColor);
			} else {
				textBriefResult.setTextColor(goodColor);
			}
		}
	}

	public void refreshSelectedServer(String serverId)
	{
		boolean provinceShown = false;
		Server server = FVNetClient.mResponseApiLoginSync.getCachedServer(serverId);
		if (server != null) {
			textSelectedServer.setText(R.string.text_current_server);
			textCurrentServerTitle.setText(server.title);
			String province = null;
			// The province is taken from the second location entry, URL-decoded; a server with one
			// location or an empty second name shows the flag instead.
			if (server.locations.size() > 1) {
				province = CommonUtils.urlDecode(server.locations.get(1).name);
			}
			if (StringUtils.isNotEmpty(province)) {
				imageFlag.setVisibility(View.GONE);
				textProvince.setText(province);
				textProvince.setVisibility(View.VISIBLE);
				provinceShown = true;
			} else {
				textProvince.setVisibility(View.GONE);
				imageFlag.setVisibility(View.VISIBLE);
			}
			if (server.fullLoad) {
				textBriefResult.setVisibility(View.GONE);
				textFullResult.setVisibility(View.VISIBLE);
			} else {
				// The ping report is looked up by AppSettings.selectedServerId, not by the
				// serverId argument.
				showPingReport(pingManager.getReport(AppSettings.selectedServerId));
				textFullResult.setVisibility(View.GONE);
				textBriefResult.setVisibility(View.VISIBLE);
			}
		} else {
			textSelectedServer.setText(R.string.text_choose_a_server);
			textCurrentServerTitle.setText("");
			textFullResult.setVisibility(View.GONE);
			textBriefResult.setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE keeps the row's width when no province is shown.
		layoutSrvGroupIcon.setVisibility(provinceShown ? View.VISIBLE : View.INVISIBLE);
	}

	public void refreshHomeUi()
	{
		LoginSync s = FVNetClient.mResponseApiLoginSync;
		boolean showExpiration = true;
		// Only paid, non-expired accounts get a countdown here. Days are rounded up: 1.5 days left
		// gives 2 and the days text, 10.2 days gives 11 and hides it, and a past expiry gives 1
		// and the hours text.
		if (!StringUtils.equals("Trial", s.membershipStatus) && !s.expired) {
			long millisLeft = s.expireTimeMillis - System.currentTimeMillis();
			int daysLeft = 1;
			if (millisLeft <= 0) {
				daysLeft = 1;
			} else {
				daysLeft = (int)Math.ceil(millisLeft / (24 * 60 * 60 * 1000.0));
			}
			if (daysLeft > 10) {
				showExpiration = false;
			} else {
				String content;
				if (daysLeft > 1) {
					content = getString(R.string.text_expiration_date_countdown_days, daysLeft);
				} else {
					float hour = s.getRemainingHours();
					String msg = String.valueOf(hour);
					// Text ending in "0", such as "2.0" from String.valueOf, loses its last two
					// characters before display.
					if (msg.lastIndexOf("0") == msg.length() - 1) {
						msg = msg.substring(0, msg.length() - 2);
					}
					// The singular text is used for 1 hour or less, the plural above 1.
					int textResId = hour > 1 ? R.string.text_expiration_date_countdown_hours : R.string.text_expiration_date_countdown_hour;
					content = getString(textResId, msg);
				}
				expirationText.setText(content);
			}
		} else {
			showExpiration = false;
		}
		expirationText.setVisibility(showExpiration ? View.VISIBLE : View.GONE);
		refreshSelectedServer(AppSettings.selectedServerId);
		onPageVisible();
		if (!StringUtils.isEmpty(AppSettings.jsonAnnounceString)) {
			// The paragraph and line-break tags are removed before the HTML is parsed, so the
			// banner stays on one block.
			announce = new Announce(AppSettings.jsonAnnounceString);
			// An announcement with an empty summary is treated like none: the banner is hidden and
			// the stored value is removed from memory and settings.
			if (!StringUtils.isEmpty(announce.summary)) {
				Spanned spanned = StringUtils.fromHtml(announce.summary);
				URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
				// Only a summary with links is rebuilt; without links tmpSpanned stays null and
				// the plain-copy path below is used.
				SpannableStringBuilder tmpSpanned = urlSpans.length != 0 ? new SpannableStringBuilder(spanned) : null;
				if (tmpSpanned != null) {
					// All spans are cleared, and only the links are put back at their original
					// ranges as LinkSpan. Other formatting from the HTML is not shown.
					tmpSpanned.clearSpans();
					for (URLSpan decorator : urlSpans) {
						// clearSpans leaves the text unchanged, so the original start and end
						// offsets still fit each new LinkSpan.
						tmpSpanned.setSpan(new LinkSpan(this, decorator, 0), spanned.getSpanStart(decorator),
							spanned.getSpanEnd(decorator), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// Strip trailing white spaces.
					int lastCharIndex = tmpSpanned.length() - 1;
					while (lastCharIndex >= 0 && Character.isWhitespace(tmpSpanned.charAt(lastCharIndex))) {
						--lastCharIndex;
					}
					// subSequence of a SpannableStringBuilder returns a SpannableStringBuilder, so
					// the cast holds; an all-whitespace text ends up empty.
					tmpSpanned = (SpannableStringBuilder)tmpSpanned.subSequence(0, lastCharIndex + 1);
				}
				SpannableStringBuilder displayed = tmpSpanned;
				if (displayed == null) {
					// Without links every span is removed, no trailing whitespace is trimmed and
					// no movement method is set, so the text is not clickable.
					displayed = new SpannableStringBuilder(spanned);
					displayed.clearSpans();
				}
				if (tmpSpanned != null) {
					announceText.setMovementMethod(LinkMovementMethod.getInstance());
				}
				announceText.setText(displayed);
				announceLayout.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the close button's space so the text does not shift for banners
				// that cannot be closed.
				announceClose.setVisibility(announce.canClose ? View.VISIBLE : View.INVISIBLE);
			} else {
				announceLayout.setVisibility(View.GONE);
				AppSettings.jsonAnnounceString = "";
				AppSettings.removeSetting("JsonAnnounceString");
			}
		} else {
			announceLayout.setVisibility(View.GONE);
			AppSettings.jsonAnnounceString = "";
			AppSettings.removeSetting("JsonAnnounceString");
		}
		onPageReset();
		View settingView = rootView.findViewById(R.id.layoutLeftSettingView);
		View networkLockLayout = rootView.findViewById(R.id.layoutHomeNetworkLock);
		View specifyAppsLayout = rootView.findViewById(R.id.layoutHomeSpecifyApps);
		ImageView iconView = (ImageView)rootView.findViewById(R.id.imageHomeLeftSettingViewIcon);
		TextView specifyAppsText = (TextView)rootView.findViewById(R.id.textHomeSpecifyApps);
		// Exactly one of the two blocks is shown; the shared icon and the click listener of the
		// left setting view are replaced on each refresh to match it.
		if (AppSettings.showSpecifyAppsOnHome) {
			networkLockLayout.setVisibility(View.GONE);
			specifyAppsLayout.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.ic_home_specify_apps);
			specifyAppsText.setText(AppSettings.specifiedApps ? R.string.text_specify_apps_state_on : R.string.text_specify_apps_state_off);
			settingView.setOnClickListener(new SpecifyAppsClickListener(activity, 1));
		} else {
			specifyAppsLayout.setVisibility(View.GONE);
			networkLockLayout.setVisibility(View.VISIBLE);
			SwitchCompat networkLockSwitch = (SwitchCompat)rootView.findViewById(R.id.switchHomeNetworkLock);
			if (AppSettings.networkLock) {
				networkLockSwitch.setChecked(true);
				iconView.setImageResource(R.drawable.ic_network_lock_state_on);
			} else {
				networkLockSwitch.setChecked(false);
				iconView.setImageResource(R.drawable.ic_network_lock_state_off);
			}
			settingView.setOnClickListener(new NetworkLockClickListener(activity, networkLockSwitch, iconView));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.homeAnnounceTopClose:
			{
				// params.add takes the value first and the parameter name second. The stored
				// announcement is cleared locally before the request is sent.
				if (announce != null) {
					RequestParams params = new RequestParams(AppConfig.baseParams);
					params.add(FVNetClient.mResponseApiLoginSync.loginToken, "_client_login");
					params.add(FVNetClient.mResponseApiLoginSync.userName, "username");
					params.add("ClientApiMessageCenter/CloseAnnounce", "cmd");
					params.add(String.valueOf(announce.id), "msgid");
					AppSettings.jsonAnnounceString = "";
					AppSettings.removeSetting("JsonAnnounceString");
					FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(params),
						new CloseAnnounceCallback());
				}
				// The banner is hidden even when no announcement object is held.
				announceLayout.setVisibility(View.GONE);
				break;
			}
			case R.id.textExpirationCountdown:
			{
				activity.goPurchase();
				break;
			}
			case R.id.buttonOnOff:
			{
				Analytics.instance.logEvent("Click_Connect", null);
				// While connected, the button opens the server list instead of acting on the
				// selected server.
				if (ConnectionUtil.manager.isConnected()) {
					activity.openServerGroupsIfLoggedIn();
				} else {
					LoginSync s = FVNetClient.mResponseApiLoginSync;
					Server server = s.getCachedServer(AppSettings.selectedServerId);
					if (server == null) {
						activity.openServerGroupsIfLoggedIn();
					} else if (server.fullLoad) {
						MessageDialog d = new MessageDialog();
						HomeActionRunnable continueAction = new HomeActionRunnable(this, 1);
						// Anything but a non-expired "Paid" account gets the purchase prompt; a
						// paid account is offered to choose another server. Both dialogs allow
						// continuing the connection.
						if (!"Paid".equals(s.membershipStatus) || s.expired) {
							d.setTitleRes(R.string.title_server_full_load_prompt_unpaid);
							d.setMessageRes(R.string.prompt_server_full_load_prompt_unpaid);
							d.setPositiveButton(R.string.action_purchase_now, new HomeActionRunnable(this, 3));
							d.setNegativeButton(R.string.action_continue_connect, continueAction);
						} else {
							d.setTitleRes(R.string.title_tips);
							d.setMessageRes(R.string.prompt_server_full_load);
							d.setPositiveButton(R.string.action_reselect_server, new HomeActionRunnable(this, 2));
							d.setNegativeButton(R.string.action_continue_connect, continueAction);
						}
						d.show();
					} else {
						// A feature mark with a connect tip turns the tap into a tips dialog; the
						// mark from firstFeatureMark is preferred.
						MarkFeature mark = null;
						if (server.firstFeatureMark != null) {
							mark = server.firstFeatureMark.feature;
						}
						if (mark == null) {
							// Fall back to the first mark that carries a message.
							for (Mark item : server.marks) {
								if (item.feature != null && StringUtils.isNotEmpty(item.feature.connectTip)) {
									mark = item.feature;
									break;
								}
							}
						}
						if (mark != null) {
							MessageDialog d = new MessageDialog();
							d.setTitleRes(R.string.title_tips);
							d.message = mark.connectTip;
							HomeActionRunnable reselectAction = new HomeActionRunnable(this, 4);
							// Without connectable, the only choice offered is to reselect a
							// server.
							if (mark.connectable) {
								d.setPositiveButton(R.string.action_reselect_server, reselectAction);
								d.setNegativeButton(R.string.action_continue_connect, new HomeActionRunnable(this, 1));
							} else {
								d.setPositiveButton(R.string.action_reselect_server, reselectAction);
							}
							d.show();
						} else {
							activity.openServerGroupsIfLoggedIn();
						}
					}
				}
				break;
			}
			case R.id.layoutSelectServer:
			{
				AppConfig.navigate(activity, R.id.action_tabFragment_to_serverGroupsFragment);
				break;
			}
			case R.id.layoutVpnMode:
			{
				// The protocol can only be changed while disconnected; otherwise a short toast is
				// shown.
				if (ConnectionUtil.manager.isConnected()) {
					Toast.makeText(activity, R.string.prompt_disconnect_to_modify_settings, Toast.LENGTH_SHORT).show();
				} else {
					activity.showVpnProtocolDialog("main");
				}
				break;
			}
			default:
				break;
		}
	}
}
