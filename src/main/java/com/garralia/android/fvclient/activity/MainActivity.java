/*
 * Hosts the app's main screen: it turns incoming intents (login, payment result, connect, server
 * selection, open home) into tab switches, dialogs and navigation inside the nav host whose id is
 * mainContent. onCreate sets up billing, the network callback and the upgrade report, then either
 * shows the anti-fraud dialog or handles the launch intent, and onNewIntent routes later intents
 * through the same handleIntent. A login-sync request started by refreshLoginSync reports back
 * through onNetClientProgress, which drives the update, rating, pending-payment and account
 * dialogs. Static helpers let pay handlers and web pages send payment results back into this
 * activity as OnPaymentResult intents.
 */
package com.garralia.android.fvclient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.NavMainGraphDirections;
import com.garralia.android.fvclient.fragment.AppWebViewFragment;
import com.garralia.android.fvclient.fragment.main.HomeFragment;
import com.garralia.android.fvclient.fragment.main.PurchaseFragment;
import com.garralia.android.fvclient.fragment.main.TabFragment;
import com.garralia.android.fvclient.view.FVRadioGroup;
import com.garralia.android.fvclient.vpn.FVConnectionState;
import com.garralia.android.fvclient.widget.FVAppWidgetProvider;
import com.garralia.android.fvcore.FVNetClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.items.LoginSync;
import app.prefs.PrefHelper;
import app.settings.AppSettings;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.RouteHintPopup;
import app.util.StringUtils;
import payment.AlipayHandler;
import payment.GooglePlayBilling;
import payment.GooglePlayHandler;
import payment.PayHandler;
import payment.PayResult;
import payment.WeChatPayHandler;
import unnamed.ApiCallback;
import unnamed.BackPressedCallback;
import unnamed.BaseFragment;
import unnamed.ClickAction;
import unnamed.ConnectionUtil;
import unnamed.GoToSettingsListener;
import unnamed.Log2;
import unnamed.MainAction;
import unnamed.MainCallback;
import unnamed.MainClickListener;
import unnamed.MessageDialog;
import unnamed.NetworkMonitor;
import unnamed.RequestParams;
import unnamed.TutorialAction;
import unnamed.WindowUtils;

public class MainActivity extends AppCompatActivity implements FVNetClient.ProgressCallback {
    /**
     * Request code for the VPN consent screen; onActivityResult treats 1 as the file chooser and
     * any other code as a payment session.
     */
    public static final int vpnRequestCode = 0;
    /**
     * Id of the upgrade-report request; while it is non-zero upgradeCheck sends nothing.
     */
    public int upgradeRequestId;
    /**
     * Id of the login-sync request in flight, or 0 when none is; onNetClientProgress resets it to
     * 0.
     */
    public int loginSyncRequestId;
    public RouteHintPopup tutorialOverlay;
    public NetworkMonitor networkCallback;
    /**
     * Last auth message shown, so the same server message is not shown twice in a row.
     */
    public String lastPromptMessage;
    /**
     * Set once the background-run prompt in onStart has been shown, so each activity instance
     * shows it at most once.
     */
    public boolean huaweiPromptShown = false;
    /**
     * Whether the latest touch came through an obscured window; onActivityResult reads it when VPN
     * consent is refused.
     */
    public boolean windowObscured;
    /**
     * Time of the first tap of a double-tap exit; 0 means the next tap only shows the hint.
     */
    public long lastBackPressTime = 0;
    /**
     * Pending callback of a page's file chooser, answered and cleared in onActivityResult for
     * request code 1.
     */
    public ValueCallback filePathCallback;
    public boolean showTutorial = true;

    /**
     * 根据 action 执行 对应的 操作
     */
    public final void handleIntent(Intent intent) {
        // The login branch runs before the launched-from-history check, so a login intent is
        // always processed, even when replayed from recents.
        if (StringUtils.isEqual(intent.getAction(), "com.garralia.android.fvclient.activity.MainActivity.OnLogin")) {
            // The version is written before the auth and connection checks, so the tutorial is
            // tried only once: if the user is connected or auth failed, it is not offered again
            // later.
            if (PrefHelper.getInt(FVApp.instance, "PrefCommon", "TutorialVersion", 0) != 1) {
                PrefHelper.putInt(FVApp.instance, "PrefCommon", "TutorialVersion", 1);
                if (FVNetClient.mResponseApiLoginSync.isAuthOk()) {
                    if (ConnectionUtil.manager.isConnected()) {
                        Toast.makeText(this, R.string.prompt_disconnect_and_try_again, Toast.LENGTH_SHORT).show();
                    } else {
                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment instanceof TabFragment) {
                            TabFragment tabFragment = (TabFragment) currentFragment;
                            if (tabFragment.bottomNav.getSelectedItemId() == TabFragment.Tab.getId(TabFragment.Tab.Home)) {
                                currentFragment = tabFragment.getCurrentFragment();
                                if (currentFragment instanceof HomeFragment && currentFragment.isAdded()) {
                                    HomeFragment homeFragment = (HomeFragment) currentFragment;
                                    MainActivity mainActivity = homeFragment.activity;
                                    mainActivity.tutorialOverlay = new RouteHintPopup(mainActivity);

                                    // Show the first tutorial step over the home page. The popup
                                    // moves from step 0 to 1 first, so a second OnLogin intent
                                    // does not add the overlay twice, and it posts the step after
                                    // the medium animation time.
                                    mainActivity.tutorialOverlay.showFirstStep(homeFragment.layoutSelectServer,
                                            new TutorialAction(20, homeFragment));
                                }
                            }
                        }
                    }
                }
            }
            // After any login intent, a non-empty auth message that differs from the last one is
            // shown; repeating the same text shows nothing.
            final LoginSync loginResponse = FVNetClient.mResponseApiLoginSync;
            String authMessage = loginResponse.authMessage;
            if (StringUtils.isNotEmpty(authMessage) && !StringUtils.isEqual(this.lastPromptMessage, authMessage)) {
                this.lastPromptMessage = authMessage;
                MessageDialog.showMessage(authMessage);
            }
            return;
        }
        // An intent relaunched from the recents list carries its old action; returning here keeps
        // a stale payment result, connect or navigation from replaying.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            return;
        }
        if (StringUtils.isEqual(intent.getAction(), "com.garralia.android.fvclient.activity.MainActivity.OnPaymentResult")) {
            // The extra holds the name of a PayResult constant written by sendPaymentResult or
            // sendWebPaymentSuccess.
            final String strResult = intent.getStringExtra("com.garralia.android.fvclient.activity.MainActivity.PaymentResult");
            // 0: unknown, 1: success, 2: processing, 3: failure, 4: none
            int result;
            // Any unexpected runtime error while parsing falls back to 0, which is shown like a
            // failure.
            try {
                if (strResult != null) {
                    if (strResult.equals("Success")) {
                        result = 1;
                    } else if (strResult.equals("Processing")) {
                        result = 2;
                    } else if (strResult.equals("Failure")) {
                        result = 3;
                    } else if (strResult.equals("None")) {
                        result = 4;
                    } else {
                        // An unknown name, such as "Cancelled", is logged and mapped to 0, so the
                        // failure dialog appears.
                        Log2.illegalArgument("No enum constant com.garralia.android.fvclient.payment.PaymentResult."
                                .concat(strResult));
                        result = 0;
                    }
                } else {
                    Log2.nullArgument("Name is null");
                    result = 0;
                }
            } catch (RuntimeException e) {
                Logger.error(e.getMessage(), e);
                result = 0;
            }
            // The home tab is selected before any dialog, so the dialog appears over the home page
            // whatever screen sent the result.
            goHome();
            // Result 4 (None) only returns to home, with no dialog.
            if (result != 4) {
                MessageDialog dialog = new MessageDialog();
                dialog.setTitleRes(R.string.app);
                dialog.cancelable = false;
                dialog.cancelAction = null;
                dialog.canceledOnTouchOutside = false;
                // Success and Processing share the success message; only this dialog can be
                // dismissed by back or cancel, and that runs the same action as OK.
                if (result == 1 || result == 2) {
                    MainAction action = new MainAction(this, 4);
                    dialog.setMessageRes(R.string.prompt_purchase_success);
                    dialog.setPositiveButton(R.string.action_ok, action);
                    dialog.cancelable = true;
                    dialog.cancelAction = action;
                } else {
                    // The failure text depends on whether other purchase methods exist; 0 and 3
                    // both land here.
                    dialog.setMessageRes(AppConfig.noOtherWaysToPurchase ? R.string.prompt_purchase_failure_no_other_ways : R.string.prompt_purchase_failure);
                    dialog.setPositiveButton(R.string.action_ok, null);
                }
                dialog.show();
                return;
            }
            return;
        }
        // Any remaining intent dismisses the tutorial overlay first, even when its action matches
        // none of the branches below.
        if (tutorialOverlay != null) {
            tutorialOverlay.dismiss();
        }

        if (StringUtils.isEqual(intent.getAction(), "com.garralia.android.fvclient.activity.MainActivity.DoConnect")) {
            // Connecting goes through the VPN start check and needs a logged-in account; otherwise
            // nothing happens.
            openServerGroupsIfLoggedIn();
        } else if (StringUtils.isEqual(intent.getAction(), "com.garralia.android.fvclient.activity.MainActivity.SelectServer")) {
            AppConfig.navigate(this, R.id.action_global_serverGroupsFragment);
        } else if (StringUtils.isEqual(intent.getAction(), "com.garralia.android.fvclient.activity.MainActivity.OpenHome")) {
            goHome();
        }

    }

    /**
     * When the tab host is already on screen the home tab is selected in place; otherwise the
     * global action rebuilds the tab host with Home as its starting tab.
     */
    public final void goHome() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof TabFragment && currentFragment.isAdded()) {
            TabFragment tabFragment = (TabFragment) currentFragment;
            BottomNavigationView bottomNav = tabFragment.bottomNav;
            if (bottomNav != null) {
                bottomNav.setSelectedItemId(TabFragment.Tab.getId(TabFragment.Tab.Home));
            }
        } else {
            NavMainGraphDirections.ActionGlobalTabFragment directions = NavMainGraphDirections.actionGlobalTabFragment();
            navigateWithArgs(directions.setTab(TabFragment.Tab.Home));
        }
    }

    /**
     * If the purchase page is already showing it is reloaded rather than reselected, so returning
     * from a payment refreshes its content.
     */
    public final void goPurchase() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof TabFragment && currentFragment.isAdded()) {
            TabFragment tabFragment = (TabFragment) currentFragment;
            currentFragment = tabFragment.getCurrentFragment();
            if (currentFragment instanceof PurchaseFragment && currentFragment.isAdded()) {
                ((PurchaseFragment) currentFragment).webViewLayout.reload();
            } else {
                BottomNavigationView bottomNav = tabFragment.bottomNav;
                if (bottomNav != null) {
                    bottomNav.setSelectedItemId(TabFragment.Tab.getId(TabFragment.Tab.Purchase));
                }
            }
        } else {
            NavMainGraphDirections.ActionGlobalTabFragment directions = NavMainGraphDirections.actionGlobalTabFragment();
            navigateWithArgs(directions.setTab(TabFragment.Tab.Purchase));
        }
    }

    /**
     * Returns the first child of the primary navigation fragment, which is the fragment of the
     * current destination, or null when there is no host, the host is detached, or it has no
     * children.
     */
    public final Fragment getCurrentFragment() {
        Fragment targetFragment = null;
        Fragment primaryFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
        if (primaryFragment != null) {
            if (primaryFragment.getActivity() != null) {
                List<Fragment> childFragments = primaryFragment.getChildFragmentManager().getFragments();
                if (!childFragments.isEmpty()) {
                    targetFragment = childFragments.get(0);
                }
            }
        }
        return targetFragment;
    }

    /**
     * At most one login sync is in flight: a second call before onNetClientProgress resets the id
     * is ignored, and the refresh time is only stored when a request is actually sent.
     */
    public final void refreshLoginSync() {
        if (this.loginSyncRequestId == 0) {
            AppConfig.setLongPref("LastRefreshLoginSyncTime", System.currentTimeMillis());
            this.loginSyncRequestId = FVNetClient.Instance().appApiLoginSync(this, "refresh");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Play Billing client setup
        GooglePlayBilling billingManager = GooglePlayBilling.getInstance();
        // The billing client is built only once per billing manager. Later activity instances
        // reuse the client that already exists. connect() retries a failed startConnection later,
        // and the activity goes on without a connected billing client.
        if (!billingManager.isConnected()) {
            billingManager.connect();
        }
        // The connection manager holds a callback bound to this activity; onDestroy clears it so
        // the manager does not keep a finished activity.
        ConnectionUtil.manager.delayedRunnable = new MainCallback(this);
        // Back presses go through the dispatcher callback rather than an onBackPressed override.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(3, this));
        upgradeCheck();
        // registerDefaultNetworkCallback needs API 24, so older devices get no network callback;
        // onDestroy unregisters under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                if (networkCallback == null) {
                    networkCallback = new NetworkMonitor(this);
                }
                cm.registerDefaultNetworkCallback(networkCallback);
                // The posted action runs 100 ms later on the main handler, after layout has had a
                // chance to finish.
                FVApp.mainHandler.postDelayed(new MainAction(this, 2), 100L);
            }
        }
        MainCallback checkSpecifyAppsPermissionListener = new MainCallback(this);

        // The anti-fraud dialog shows when the login sync lists "Main" and the closed list lacks
        // ",Main,"; the match needs the surrounding commas, so a stored ",Main,Pay," closes it but
        // a bare "Main" does not.
        if (FVNetClient.mResponseApiLoginSync.antiFraudCodes.contains("Main")
                && (StringUtils.isEmpty(AppSettings.closedAntiFraud) ||
                !AppSettings.closedAntiFraud.contains(",Main,"))) {

            View antiFraudLayout = View.inflate(this, R.layout.dialog_anti_fraud, null);
            ImageView btnYes = antiFraudLayout.findViewById(R.id.buttonPositive);
            ImageView btnNo = antiFraudLayout.findViewById(R.id.buttonNegative);

            final MessageDialog antiFraudDialog = new MessageDialog();
            btnYes.setOnClickListener(new MainClickListener(this, 0));
            // The negative button gets both the dialog and the settings-permission callback, so
            // the click can close the dialog and then carry on.
            btnNo.setOnClickListener(new ClickAction(antiFraudDialog, checkSpecifyAppsPermissionListener, 1));
            antiFraudDialog.customView = antiFraudLayout;
            antiFraudDialog.width = getResources().getDimensionPixelSize(R.dimen.px632);
            antiFraudDialog.backgroundColor = FVApp.appContext.getColor(R.color.colorTransparent);
            antiFraudDialog.cancelable = false;
            antiFraudDialog.cancelAction = null;
            antiFraudDialog.canceledOnTouchOutside = false;
            // While the anti-fraud dialog is shown the launch intent is not handled here.
            antiFraudDialog.targetActivityClass = this;
            antiFraudDialog.show();
        } else {
            // Without the anti-fraud dialog the launch intent is handled at once, so a
            // notification or widget action takes effect on first open.
            handleIntent(getIntent());
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent just handled, so later reads of it
        // see the new action.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onDestroy() {
        GooglePlayBilling billingManager = GooglePlayBilling.getInstance();
        // The shared billing client is torn down only when connected.
        if (billingManager.isConnected()) {
            billingManager.destroy();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
            // Clearing the field lets a later onCreate build a fresh callback instead of reusing
            // one that was unregistered.
            networkCallback = null;
        }
        ConnectionUtil.manager.delayedRunnable = null;
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!huaweiPromptShown) {
            Intent intent = new Intent();
            intent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
            // The prompt is only considered when some activity answers the vendor's boot-app
            // manager action and the manufacturer matches.
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (!apps.isEmpty()) {
                long connectSuccessTime = AppConfig.getLongPref("ConnectSuccessTime", 0);
                if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && connectSuccessTime > 0) {
                    FVConnectionState state = ConnectionUtil.manager.getConnectionState();
                    // Example: state code 200, connected 3 minutes ago and 300 KB moved in total
                    // gives 3 > 2 minutes and 300 KB < 512 KB, so the dialog opens; at 600 KB it
                    // stays closed.
                    if (state.mState == 200 &&
                            SystemClock.elapsedRealtime() - connectSuccessTime > 2 * 60 * 1000 && // 2 minutes
                            state.mNetRxBytes + state.mNetTxBytes < 512 * 1024/*512KB*/) {
                        MessageDialog dialog = new MessageDialog();
                        dialog.setTitleRes(R.string.title_tips);
                        dialog.message = getString(R.string.text_run_in_background_permission_description_huawei, getString(R.string.app));
                        dialog.setNegativeButton(R.string.action_cancel, null);
                        dialog.setPositiveButton(R.string.action_open, new GoToSettingsListener(6));
                        dialog.show();
                        huaweiPromptShown = true;
                    }
                }
            }
        }
    }

    @Override
    public final void onStop() {
        // Clearing the listener and cancelling the request keep a login-sync reply from reaching a
        // stopped activity.
        FVNetClient.mResponseApiLoginSync.listener = null;
        FVNetClient.Instance().httpRequestCancel(loginSyncRequestId);
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume posts a delayed action 100 ms later, so its work runs after the resumed
        // views settle.
        FVApp.mainHandler.postDelayed(new MainAction(this, 8), 100L);
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == vpnRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and above the window is updated before the consent result is used.
                WindowUtils.update(getWindow());
            }
            if (resultCode == RESULT_OK) {
                // Consent granted: connection starts at once, and super is skipped for this code.
                ConnectionUtil.manager.connect(this, 1, 0L);
                return;
            } else if (windowObscured) {
                MessageDialog dialog = new MessageDialog();
                dialog.setMessageRes(R.string.prompt_connect_cant_authorize);
                dialog.setPositiveButton(R.string.action_help, new MainAction(this, 5));
                dialog.setNegativeButton(R.string.action_cancel, null);
                dialog.cancelable = false;
                dialog.cancelAction = null;
                dialog.canceledOnTouchOutside = false;
                dialog.show();
            } else {
                MessageDialog dialog = new MessageDialog();
                dialog.setTitleRes(R.string.title_vpn_configuration_failed);
                dialog.message = getString(R.string.prompt_vpn_configuration_failed, getString(R.string.app));
                dialog.setPositiveButton(R.string.action_help, new MainAction(this, 6));
                dialog.setNegativeButton(R.string.action_try_again, new MainAction(this, 7));
                dialog.show();
            }
        } else if (requestCode == 1) {  // H5 support
            if (filePathCallback != null) {
                // Only a successful result with a data Uri gives a one-element array; cancel or
                // empty data sends null, and the callback is cleared so it is answered once.
                Uri result[] = (resultCode == RESULT_OK && data != null && data.getData() != null) ?
                        new Uri[]{data.getData()} : null;
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        } else {  // check Payment Session
            // The handler list is built on each call; a matching handler consumes the result and
            // super is not called.
            List<PayHandler> paymentModels = new ArrayList<>();
            paymentModels.add(new AlipayHandler());
            paymentModels.add(new GooglePlayHandler());
            paymentModels.add(new WeChatPayHandler());
            PayHandler paymentModel = null;
            for (PayHandler model : paymentModels) {
                // every payment model uses the request code -1
                if (-1 == requestCode) {
                    paymentModel = model;
                    break;
                }
            }
            if (paymentModel != null) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every touch updates windowObscured, so it reflects the most recent touch before the consent
     * screen opened.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        windowObscured = (ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) == MotionEvent.FLAG_WINDOW_IS_OBSCURED;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        Fragment currentFragment = getCurrentFragment();
        // On the tab host, a tap shows a hint and stores its time; a second tap within two seconds
        // finishes the activity. Example: taps 1.5 s apart exit, taps 3 s apart only show the hint
        // again.
        if (currentFragment instanceof TabFragment) {
            // implement double tap at back pressed to exit the App
            if (System.currentTimeMillis() - lastBackPressTime > 2L * 1000L) {
                // Default: two seconds to tap again to exit the App
                Toast.makeText(getApplicationContext(),
                        R.string.prompt_tap_again_to_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // When double tap in 2 seconds, exit the App
                finish();
            }
            return true;
        } else if (currentFragment instanceof AppWebViewFragment) {
            ((AppWebViewFragment) currentFragment).onBackPressed();
            return true;
        }

        // Any other screen pops the back stack through the nav controller.
        return navigateUp();
    }

    @Override
    public final void onNetClientProgress(FVNetClient.ResponseInfo responseInfo) {
        // The id is reset first for every progress report, so refreshLoginSync can send a new
        // request afterwards whatever the result.
        loginSyncRequestId = 0;
        if (responseInfo.isOverSucceeded()) {
            final LoginSync loginSyncConfig = FVNetClient.mResponseApiLoginSync;
            UpdateActivity.showUpdateDialog(UpdateActivity.UpdateType.Auto, loginSyncConfig);
            Fragment fragment = getCurrentFragment();
            // The current page is told it is hidden while the update dialog may cover it.
            if (fragment instanceof BaseFragment && fragment.isAdded()) {
                ((BaseFragment) fragment).onPageHidden();
            }

            if (loginSyncConfig.isAuthOk()) {
                fetchMessagesAndAnnounce();
                FVAppWidgetProvider.update(null);
                //  通知给  充值结果提交页确认
                boolean active = PaymentResultSubmitActivity.showPendingResult(this, 1);
                String sectionsChanged = responseInfo.getSectionsChanged();
                if (null != sectionsChanged) {
                    // sectionsChanged is a comma list; example "Account,GooglePlay" contains
                    // "GooglePlay", so billing is refreshed.
                    if (Arrays.asList(sectionsChanged.split(",")).contains("GooglePlay")) {
                        GooglePlayBilling.getInstance().refreshBilling();  // See Also PaymentResultSubmitActivity
                    }
                }

                if (!active) {
                    // Rating is offered only when the setting allows it, the account has at most 5
                    // uses, no connection is up and the user never chose to skip.
                    if (AppSettings.ratingDialog && loginSyncConfig.useCount <= 5 && !ConnectionUtil.manager.isConnected() &&
                            !PrefHelper.getBoolean(FVApp.instance, "PrefCommon", "SkipRating", false)) {
                        long firstConnectionTime = StringUtils.toLong(AppConfig.getStringPref("FirstConnectionTime", "0"));
                        long lastConnectionTime = StringUtils.toLong(AppConfig.getStringPref("LastConnectionTime", "0"));
                        long postponedRatingTime = StringUtils.toLong(AppConfig.getStringPref("PostponedRatingTime", "0"));
                        long now = System.currentTimeMillis();
                        long dayMillis = 24 * 60 * 60 * 1000L;
                        // The division is on longs, so days are whole-day counts; 5.9 days of
                        // difference becomes 5.0.
                        double firstConnectionDays = (now - firstConnectionTime) / dayMillis;
                        double lastConnectionDays = (now - lastConnectionTime) / dayMillis;
                        Logger.debug("processRatingPrompt firstConnectionDays=%f, lastConnectionDays=%f", firstConnectionDays, lastConnectionDays);
                        // Example: first connection 6 days ago and last 1 day ago pass 6 >= 5 and
                        // 1 <= 2; with no postponed time (0 < now) the prompt shows. A postpone
                        // time in the future blocks it unless it lies 180 or more days away.
                        if (firstConnectionDays >= 5 && lastConnectionDays <= 2 &&
                                (postponedRatingTime < now || Math.abs(now - postponedRatingTime) >= 180 * dayMillis)) {


                            GoToSettingsListener skipNextTimeListener = new GoToSettingsListener(3);
                            MessageDialog dialog = new MessageDialog();
                            dialog.setMessageRes(R.string.prompt_please_rating);
                            dialog.setPositiveButton(R.string.action_go_rating, new GoToSettingsListener(4));
                            dialog.setNegativeButton(R.string.action_skip_rating, skipNextTimeListener);
                            dialog.cancelable = true;
                            // Cancelling the dialog counts as choosing to skip.
                            dialog.cancelAction = skipNextTimeListener;
                            dialog.show();
                        }
                    }
                }

                String authMessage = loginSyncConfig.authMessage;
                if (StringUtils.isNotEmpty(authMessage) && !StringUtils.isEqual(lastPromptMessage, authMessage)) {
                    lastPromptMessage = authMessage;
                    MessageDialog.showMessage(authMessage);
                }
            } else {
                // Invalid account
                String message = StringUtils.isNotEmpty(loginSyncConfig.authMessage) ? loginSyncConfig.authMessage
                        : getString(R.string.prompt_account_verification_failed);
                MessageDialog dialog = new MessageDialog();
                dialog.message = message;
                dialog.cancelable = false;
                dialog.cancelAction = null;
                dialog.canceledOnTouchOutside = false;
                dialog.setPositiveButton(R.string.action_ok, new MainAction(this, 3));
                dialog.show();
            }
        }
    }

    /**
     * Asks for the unread count and announcements at most once per server-given interval; an
     * interval of 0 turns both off.
     */
    public final void fetchMessagesAndAnnounce() {
        long apiIntervalMillis = FVNetClient.mResponseApiLoginSync.apiIntervalMillis;
        if (apiIntervalMillis != 0) {
            long lastTime = AppConfig.getLongPref("LastGetMessageNumAndAnnounceTime", 0);
            long now = SystemClock.elapsedRealtime();
            // elapsedRealtime restarts at boot, so a stored time above now means a reboot and
            // forces a fetch; example interval 600000 ms with last 100000 and now 800000 fetches,
            // as 700000 > 600000.
            if (now < lastTime || now - lastTime > apiIntervalMillis) {
                LoginSync loginResponse = FVNetClient.mResponseApiLoginSync;
                // The unread-count call is sent only when the message center is shown; the
                // announcement call is always sent.
                if (loginResponse.messageCenterDisplay) {
                    RequestParams params = new RequestParams(AppConfig.baseParams);
                    params.put(loginResponse.loginToken, "_client_login");
                    params.put(loginResponse.userName, "username");
                    params.put("ClientApiMessageCenter/GetUnreadNotificationCount", "cmd");
                    FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(params),
                            new ApiCallback(this, 0));
                }
                RequestParams params = new RequestParams(AppConfig.baseParams);
                params.put(loginResponse.loginToken, "_client_login");
                params.put(loginResponse.userName, "username");
                params.put("ClientApiMessageCenter/GetAnnounce", "cmd");
                FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(params),
                        new ApiCallback(this, 1));
                // Update the records
                AppConfig.setLongPref("LastGetMessageNumAndAnnounceTime", now);
            }
        }
    }

    public final void openSpecifyAppsSettings() {
        // Settings for chosen apps cannot change while connected; the user only gets a toast.
        if (ConnectionUtil.manager.isConnected()) {// "Disconnect to modify settings."
            Toast.makeText(this, R.string.prompt_disconnect_to_modify_settings, Toast.LENGTH_SHORT).show();
        } else {
            // Until the user agrees once, the permission dialog stands between them and the
            // settings page; the agreeing action sits on the negative button.
            if (AppConfig.promptSpecifyAppsPermission &&
                    !PrefHelper.getBoolean(FVApp.instance, "PrefCommon", "AgreeSpecifyAppsPermission", false)) {
                MessageDialog dialog = new MessageDialog();
                dialog.message = getString(R.string.prompt_specify_apps_permission, getString(R.string.app));
                dialog.setPositiveButton(R.string.action_cancel, null);
                dialog.setNegativeButton(R.string.action_ok, new MainAction(this, 1));
                dialog.show();
            } else {
                navigateToDestination(R.id.action_global_specifyAppsFragment);
            }
        }
    }

    public final void openServerGroupsIfLoggedIn() {
        if (FVNetClient.mResponseApiLoginSync.isAuthOk()) {
            // The manager's return code decides the next step; only code 2 opens the server groups
            // page from the tab host.
            int requestVpnCode = ConnectionUtil.manager.startVpn(this);
            if (2 == requestVpnCode) {
                AppConfig.navigate(this, R.id.action_tabFragment_to_serverGroupsFragment);
            }
        }
    }

    /**
     * Reports a stored upgrade record to the server at most once per activity instance.
     */
    private void upgradeCheck() {
        if (0 == upgradeRequestId) {
            String upgradeRecordJson = AppConfig.getStringPref("UpgradeRecord", "");
            if (!StringUtils.isEmpty(upgradeRecordJson)) {
                try {

                    JSONObject jsonObject = new JSONObject(upgradeRecordJson);
                    String upgradeType = jsonObject.optString("UpgradeType");
                    String priorVersion = jsonObject.optString("PriorVersion");
                    String upgradeDateTime = jsonObject.optString("UpgradeDatetime");
                    String popupInterval = jsonObject.optString("PopupInterval");

                    // A record missing any needed field, or whose prior version equals the current
                    // version, is cleared and never sent.
                    if (StringUtils.isEmpty(upgradeType) || StringUtils.isEmpty(priorVersion) ||
                            StringUtils.isEmpty(upgradeDateTime) || StringUtils.isEqual(priorVersion, AppConfig.appVersion)) {
                        // Local records found error
                        AppConfig.setStringPref("UpgradeRecord", "");
                    } else {
                        RequestParams params = new RequestParams(AppConfig.baseParams);
                        params.put("ClientApiUpgrade/UpgradeRecord", "cmd");
                        params.put(upgradeType, "UpgradeType");
                        params.put(priorVersion, "PriorVersion");
                        params.put(upgradeDateTime, "UpgradeDatetime");
                        params.put(FVNetClient.mResponseApiLoginSync.userName, "username");
                        // The popup interval is optional and added only when present.
                        if (StringUtils.isNotEmpty(popupInterval)) {
                            params.put(popupInterval, "PopupInterval");
                        }

                        upgradeRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", CommonUtils.buildQueryString(params),
                                new ApiCallback(this, 2));

                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the record stays stored and is tried again
                    // in the next new activity.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The VPN is paused then stopped before login data is cleared, so no tunnel runs without an
     * account.
     */
    public final void logout() {
        ConnectionUtil.manager.pauseVpn();
        ConnectionUtil.manager.stopVpn();
        FVNetClient.Instance().appUserLogoutClearResponse();
        FVAppWidgetProvider.update(null);
        // Removing the timestamp makes the next login fetch messages and announcements at once.
        AppConfig.removePref("LastGetMessageNumAndAnnounceTime");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The radio group shows the saved index without firing its listener; all three rows share one
     * click action, which gets the modified type and the dialog.
     */
    public final void showVpnProtocolDialog(final String modifiedType) {
        View view = getLayoutInflater().inflate(R.layout.view_vpn_protocol, null);
        FVRadioGroup group = view.findViewById(R.id.fvRadioGroup);
        group.setCheckWithoutNotifByIndex(AppSettings.selectedImplTypeIndex);

        MessageDialog dialog = new MessageDialog();
        dialog.setTitleRes(R.string.action_vpn_mode);
        dialog.customView = view;
        ClickAction action = new ClickAction(modifiedType, dialog);
        view.findViewById(R.id.layoutImplAuto).setOnClickListener(action);
        view.findViewById(R.id.layoutImplUDP).setOnClickListener(action);
        view.findViewById(R.id.layoutImplTCP).setOnClickListener(action);
        dialog.show();
    }

    /**
     * Looks up the action from the current destination, or from the graph root before any
     * destination exists, so navigate is called only with an action it can resolve.
     */
    public static boolean hasDestination(NavController navController, int id) {
        NavDestination destination = navController.getCurrentDestination();
        return (destination == null ? navController.getGraph() : destination).getAction(id) != null;
    }

    /**
     * Navigation errors from a missing nav host or bad state are swallowed, leaving the screen
     * unchanged.
     */
    public final void navigateWithArgs(NavDirections args) {
        try {
            NavController navController = Navigation.findNavController(this, R.id.mainContent);
            if (hasDestination(navController, args.getActionId())) {
                navController.navigate(args.getActionId(), args.getArguments(), null);
            }
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalStateException ignored) {
        }
    }

    public final void navigateToDestination(int action) {
        try {
            NavController navController = Navigation.findNavController(this, R.id.mainContent);
            if (hasDestination(navController, action)) {
                navController.navigate(action, null, null);
            }
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Returns false when no nav controller can be found.
     */
    public final boolean navigateUp() {
        try {
            return Navigation.findNavController(this, R.id.mainContent).navigateUp();
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalStateException ignored) {
        }
        return false;
    }

    /**
     * resultType is one-based: 1 maps to the first PayResult constant, and values outside 1 to the
     * constant count throw. No intent is sent while a pending result page takes the result.
     */
    public static void sendWebPaymentSuccess(Context context, int resultType) {
        Logger.debug("Web payment success");
        Intent intent = new Intent(context, MainActivity.class);
        if (!PaymentResultSubmitActivity.showPendingResult(context, 2)) {
            intent.setAction("com.garralia.android.fvclient.activity.MainActivity.OnPaymentResult");
            // NEW_TASK lets the intent start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.garralia.android.fvclient.activity.MainActivity.PaymentResult", PayResult.values()[resultType - 1].name());
            context.startActivity(intent);
        }
    }

    /** A page's file chooser: the chosen files come back through request code 1. */
    public void openFileChooser(ValueCallback callback, WebChromeClient.FileChooserParams params) {
        filePathCallback = callback;
        startActivityForResult(params.createIntent(), 1);
    }

    /** The pay handlers' form of sendPaymentResult. */
    public static void launchPaymentResult(Context context, String paymentModelName, PayResult result) {
        // Ordinal plus one matches the one-based resultType that sendPaymentResult takes back off
        // before indexing.
        sendPaymentResult(context, result.ordinal() + 1, paymentModelName);
    }

    public static void sendPaymentResult(Context context, int resultType, String paymentModelName) {
        List<PayHandler> paymentModels = new ArrayList<>();
        paymentModels.add(new AlipayHandler());
        paymentModels.add(new GooglePlayHandler());
        paymentModels.add(new WeChatPayHandler());
        PayHandler channel = null;
        if (!StringUtils.isEmpty(paymentModelName)) {
            // A name with exactly one slash keeps its first part, so "X/Y" is matched as "X"; two
            // or more slashes leave the name whole.
            String[] parts = paymentModelName.split("/");
            if (parts.length == 2) {
                paymentModelName = parts[0];
            }
            for (PayHandler model : paymentModels) {
                if (StringUtils.isEqual(paymentModelName, model.name())) {
                    channel = model;
                    break;
                }
            }
        }
        Intent intent = new Intent(context, MainActivity.class);
        if (channel != null) {
            // A known handler sends the result the same way as sendWebPaymentSuccess, unless a
            // pending result page is already active.
            if (!PaymentResultSubmitActivity.showPendingResult(context, 2)) {
                Logger.debug("Payment Result: " + channel.name() + " " + PayResult.values()[resultType - 1].name());
                intent.setAction("com.garralia.android.fvclient.activity.MainActivity.OnPaymentResult");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.garralia.android.fvclient.activity.MainActivity.PaymentResult", PayResult.values()[resultType - 1].name());
                context.startActivity(intent);
            }
        } else {
            // An unknown or empty handler name shows a message and opens this activity with no
            // action, so handleIntent takes no branch.
            MessageDialog.showMessage("Invalid payment result");
            context.startActivity(intent);
        }
    }

}
