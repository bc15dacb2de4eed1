/*
 * Hosts the signed-in screens in one content container and keeps the session current.
 * switchFragment replaces the content and records it in contentFragment, which back handling, VPN
 * status updates and the refresh helpers check before calling into it. Each onResume schedules
 * refreshSession, which starts a background login when the VPN is down and shouldRelogin agrees.
 * That reply comes back to onNetClientProgress, which runs the update check, the score query and a
 * fragment refresh, then shows either a forced-logout dialog or the payment and rating prompts.
 * Payment results arrive as an intent built by startWithPaymentResult and are shown from
 * handleIntent.
 */
package com.garralia.android.aijiasuclient.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.URLUtil;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garralia.android.aijiasuclient.AppConfig;
import com.garralia.android.aijiasuclient.FVApp;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.fragment.BaseFragment;
import com.garralia.android.aijiasuclient.fragment.main.BindEmailFragment;
import com.garralia.android.aijiasuclient.fragment.main.ConnectionFragment;
import com.garralia.android.aijiasuclient.fragment.main.HomeFragment;
import com.garralia.android.aijiasuclient.fragment.main.NoServerFragment;
import com.garralia.android.aijiasuclient.fragment.main.ShareFragment;
import com.garralia.android.aijiasuclient.fragment.main.WebFragmentFactory;
import com.garralia.android.aijiasuclient.payment.PaymentResult;
import com.garralia.android.aijiasuclient.payment.PaymentResultParser;
import com.garralia.android.aijiasuclient.payment.ResultStatus;
import com.garralia.android.aijiasuclient.model.ResponseUserLogin;
import com.garralia.android.aijiasuclient.vpn.VpnManager;
import com.garralia.android.util.DialogHelper;
import com.garralia.android.util.EventTracker;
import com.garralia.android.util.JsonUtils;
import app.util.Logger;
import com.garralia.android.util.NetworkMonitor;
import com.garralia.android.util.NetworkUtils;
import com.garralia.android.util.ScreenStateReceiver;
import app.util.StringUtils;
import com.garralia.android.fvcore.FVNetClient;
import com.mob.MobSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements FVNetClient.ProgressCallback {
    /**
     * Set by LoginActivity on the intent that opens this screen after a login.
     */
    public static final String ACTION_ONLOGIN = "com.garralia.android.aijiasuclient." +
            "activity.MainActivity.OnLogin";
    /**
     * startWithPaymentResult puts this action and the extra key below on the intent. The extra
     * holds a ResultStatus name that showPaymentResult turns back into the enum with valueOf.
     */
    public static final String ACTION_ONPAYMENTRESULT = "com.garralia.android.aijiasuclient." +
            "activity.MainActivity.OnPaymentResult";
    public static final String KEY_PAYMENTRESULT = "com.garralia.android.aijiasuclient." +
            "activity.MainActivity.PaymentResult";

    /**
     * The fragment last committed by switchFragment; it is null until the first handleIntent call.
     */
    public Fragment contentFragment;
    /**
     * Becomes false when the activity stops with the screen off, and true again in the next
     * refreshSession, which logs the cut-in event at that point.
     */
    public boolean isActive = true;
    /**
     * Set instead of showing the alert when the VPN module is reported missing while home is not
     * the current fragment.
     */
    public boolean vpnModuleMissing;
    private FragmentManager fragmentManager;
    private int loginRequestId;
    /**
     * Non-zero while a share-score request is in flight. Its callback resets it to 0, and until
     * then addShareScore refuses a second request.
     */
    private int addScoreRequestId;
    private int queryScoreRequestId;
    private ScreenStateReceiver screenStateReceiver;
    /**
     * Gates the screen-off event. It is cleared 1000 ms after a stop with the screen off and set
     * again in refreshSession.
     */
    private boolean screenLockEnabled = true;
    private long lastBackPressTime = 0;

    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo info) {
        // Only the login's reply is handled here; the score queries this screen starts report here too.
        if (info.isOverSucceeded() && info.isRequest(loginRequestId)) {
            ResponseUserLogin responseUserLogin = FVNetClient.mResponseUserLogin;

            // check for updates
            UpdateActivity.checkForUpdate(UpdateActivity.CheckType.Auto,
                    responseUserLogin);

            // query score
            queryScoreRequestId = FVNetClient.Instance().queryScore(this);

            // Refresh fragment
            refreshVisibleFragment();

            // The dialog cannot be dismissed without its button, so the only way on is logout,
            // which clears the session and opens LoginActivity.
            if (!responseUserLogin.isLoggedIn()) {
                // User password has been changed, relogin
                DialogHelper.create()
                        .setMessage(R.string.prompt_refresh_failed_password_changed_relogin)
                        .setCancelable(false, null)
                        .setCancelable(false)
                        .setPositiveButton(R.string.action_ok, new Runnable() {
                            @Override
                            public void run() {
                                logout();
                            }
                        })
                        .show();
            } else {
                // Rating prompt
                if (!PaymentResultSubmitActivity.promptIfPending(MainActivity.this,
                        PaymentResultSubmitActivity.PromptMode.AskUser))
                    processRatingPrompt();

                // Show error
                if (!StringUtils.isEmpty(responseUserLogin.errorMessage)) {
                    // A logged-in reply can still carry a server message, which is shown in an
                    // alert.
                    DialogHelper.alert(responseUserLogin.errorMessage);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initComponents();
        // handleIntent picks the first content fragment through switchFragment, so it has to run
        // after initComponents has set fragmentManager.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Update intent.
        // It is necessary to set calling intent, so that getIntent() can get
        // the latest data
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh session after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("delayed onResumeInternal");
                refreshSession();
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        // On stop, the login reply is saved and only the login request is cancelled; the score
        // query is cancelled in onDestroy.
        FVNetClient.mResponseUserLogin.save();
        FVNetClient.Instance().httpRequestCancel(loginRequestId);

        // App lifetime management
        if (!JsonUtils.isScreenOn()) {
            // Disable screen lock event
            isActive = false;
            // isActive drops at once, but screen-off events stay enabled for another 1000 ms
            // before screenLockEnabled is cleared.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenLockEnabled = false;
                }
            }, 1000);

            EventTracker.track("DACLICK", "other-cutout");
            Logger.info("MainActivity isActive = false");
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        FVNetClient.Instance().httpRequestCancel(queryScoreRequestId);
        if (screenStateReceiver != null)
            screenStateReceiver.unregister();
        super.onDestroy();
    }

    private void refreshSession() {
        if (!isActive) {
            EventTracker.track("DACLICK", "other-cutin");
            isActive = true;
            screenLockEnabled = true;
            Logger.info("MainActivity isActive = true");
        }

        // Register NetworkMonitor
        NetworkMonitor.getInstance().register(this);

        // Check if online keep alive is necessary
        if (!VpnManager.getInstance().isConnected()) {
            boolean shouldRelogin = false;
            if (NetworkUtils.isWifiConnected(MainActivity.this)) {
                // On WiFi, use the shorter relogin interval
                shouldRelogin = FVNetClient.mResponseUserLogin.shouldRelogin(120);
            } else {
                // Otherwise use the longer relogin interval
                shouldRelogin = FVNetClient.mResponseUserLogin.shouldRelogin(86400);
            }

            if (shouldRelogin) {
                // Storing the id lets onNetClientProgress recognise this reply among the others
                // that reach this callback.
                loginRequestId = FVNetClient.Instance().appUserLogin(MainActivity.this);
            }
        }
    }

    protected void handleIntent(Intent intent) {
        // check if bind email
        if (StringUtils.isEqual(FVNetClient.mAccountName, AppConfig.get("RegisterBindEmail", null))) {
            switchFragment(new BindEmailFragment());
        } else if (! (contentFragment instanceof HomeFragment)) {
            switchFragment(new HomeFragment());
        }

        // Ignore reopen from history
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
            return;

        if (StringUtils.isEqual(intent.getAction(), ACTION_ONPAYMENTRESULT))
            showPaymentResult(intent);
    }

    private void initComponents() {
        fragmentManager = getSupportFragmentManager();

        // Listen for screen state change
        screenStateReceiver = new ScreenStateReceiver(this);
        // Screen events are only tracked and logged: unlock while the screen is on, and screen-off
        // while screenLockEnabled is true.
        screenStateReceiver.register(new ScreenStateReceiver.Listener() {

            @Override
            public void onScreenOn() {
            }

            @Override
            public void onUserPresent() {
                if (JsonUtils.isScreenOn()) {
                    EventTracker.track("DACLICK", "other-unlock");
                    Logger.debug("App onUserPresent");
                }
            }

            @Override
            public void onScreenOff() {
                if (screenLockEnabled) {
                    EventTracker.track("DACLICK", "other-lock");
                    Logger.debug("App onScreenOff");
                }
            }
        });

        // Initialize MobSDK
        MobSDK.init(this, "", "");

        // Register VpnStatusListener
        VpnManager.getInstance().addStatusListener(new VpnManager.VpnStatusListener() {
            @Override
            public void onStatusChanged() {
                // The status change is moved onto the UI thread before it reaches the fragment,
                // and only a HomeFragment receives the new VPN state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (contentFragment != null &&
                                contentFragment instanceof HomeFragment) {
                            ((HomeFragment)contentFragment).updateVpnState(VpnManager.getInstance().getState());
                        }
                    }
                });
            }
        });
    }

    public void refreshVisibleFragment() {
        // Only a ConnectionFragment is refreshed, through its handleBackPressed.
        if (contentFragment != null &&
                contentFragment instanceof ConnectionFragment &&
                contentFragment.i()) {
            ((ConnectionFragment)contentFragment).handleBackPressed();
        }
    }

    private void showPaymentResult(Intent intent) {
        String strResultStatus = intent.getStringExtra(KEY_PAYMENTRESULT);

        // Parse result status
        ResultStatus resultStatus = null;
        // A missing extra makes valueOf throw NullPointerException, and an unknown name throws
        // IllegalArgumentException; both are RuntimeException. The error is logged, and
        // resultStatus stays null, which leads to the failure message.
        try {
            resultStatus = ResultStatus.valueOf(strResultStatus);
        } catch (RuntimeException ex) {
            Logger.error(ex.getMessage(), ex);
        }

        // Show messagebox
        DialogHelper dialog = DialogHelper.create();
        dialog.setTitle(R.string.app)
                .setCancelable(false, null)
                .setCancelable(false);
        // Processing counts as success. Only this branch's OK button starts a new login, whose
        // reply reaches onNetClientProgress through loginRequestId.
        if (resultStatus == ResultStatus.Success
                || resultStatus == ResultStatus.Processing) {
            dialog.setMessage(R.string.prompt_purchase_success)
                    .setPositiveButton(R.string.action_ok, new Runnable() {
                        @Override
                        public void run() {
                            // Relogin
                            loginRequestId = FVNetClient.Instance().appUserLogin(MainActivity.this);
                        }
                    });
        } else {
            dialog.setMessage(R.string.prompt_purchase_failure)
                    .setPositiveButton(R.string.action_ok, null);
        }
        dialog.show();

        // Home tab 2 is shown after the dialog whatever the status was.
        HomeFragment.showTab(this, 2);
    }

    /**
     * A result that parses to null gives a toast, yet MainActivity is still started with no
     * action. When promptIfPending in Silent mode returns true, the action is also left off.
     * Otherwise the intent carries ACTION_ONPAYMENTRESULT and the status name, with
     * FLAG_ACTIVITY_NEW_TASK added.
     */
    public static void startWithPaymentResult(Context context,
                                              String result, ResultStatus resultStatus) {
        PaymentResultParser resultParser = new PaymentResultParser();

        PaymentResult paymentResult = resultParser.parse(result);

        Intent intent = new Intent(context, MainActivity.class);
        if (paymentResult != null) {
            if (!PaymentResultSubmitActivity.promptIfPending(context, PaymentResultSubmitActivity.PromptMode.Silent)) {
                Logger.debug("Payment Result: " + paymentResult.getOrderId() + " "
                        + resultStatus.toString());
                intent.setAction(ACTION_ONPAYMENTRESULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(KEY_PAYMENTRESULT, resultStatus.toString());
            }
        } else {
            Toast.makeText(context, "Invalid payment result", Toast.LENGTH_LONG).show();
        }

        context.startActivity(intent);
    }

    // Switch content fragment
    public void switchFragment(Fragment fragment) {
        // Only the same instance is skipped. A freshly created HomeFragment never matches the
        // current one, which is why handleIntent tests the type before creating one.
        if (fragment == null) return;
        if (contentFragment == fragment) return;
        FragmentTransaction ft = fragmentManager.beginTransaction()
                .a(R.id.mainContent, fragment);
        ft.c();
        contentFragment = fragment;
    }

    public void logout() {
        // The VPN is disconnected and the stored login cleared before LoginActivity replaces this
        // screen; HomeFragment.startTab is set to 2 on the way out.
        VpnManager.getInstance().disconnect();
        FVNetClient.Instance().appUserLogoutClearResponse();
        HomeFragment.startTab = 2;
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void processRatingPrompt() {
        if (!UpdateActivity.isUpdateAllowed()) return;

        // Skip while VPN is connected
        if (VpnManager.getInstance().isConnected()) return;

        // Missing keys default to "0". For a user with no stored times, both ages come out at
        // decades, so the 2-day test below returns.
        long firstConnectionTime = StringUtils.parseLong(AppConfig.get("FirstConnectionTime", "0"));
        long lastConnectionTime = StringUtils.parseLong(AppConfig.get("LastConnectionTime", "0"));
        long postponedRatingTime = StringUtils.parseLong(AppConfig.get("PostponedRatingTime", "0"));
        long currentTime = System.currentTimeMillis();

        // The division runs on long values before widening to double, so the ages are whole days
        // rounded down. For example, 4 days and 23 hours gives 4, which means no prompt.
        double firstConnectionDays = (currentTime - firstConnectionTime) / (1000 * 3600 * 24);
        double lastConnectionDays = (currentTime - lastConnectionTime) / (1000 * 3600 * 24);

        Logger.debug("processRatingPrompt firstConnectionDays=%f, lastConnectionDays=%f",
                firstConnectionDays, lastConnectionDays);

        // No prompt for connection age less than 5 days
        if (firstConnectionDays < 5)
            return;

        // No prompt for user not actively using vpn service
        if (lastConnectionDays > 2)
            return;

        // Postpone rating
        final Runnable runnablePostponeRating = new Runnable() {
            @Override
            public void run() {
                // 604800000 ms is 7 days, so postponing or cancelling the dialog pushes the next
                // prompt a week ahead.
                AppConfig.put("PostponedRatingTime", "" + (System.currentTimeMillis() + 604800000));
            }
        };

        // Prompt once the postponed time has passed or is at least 90 days away
        if (postponedRatingTime < currentTime ||
                Math.abs(currentTime - postponedRatingTime) >= (3600000L * 24 * 90)) {
            // Show Rating prompt
            DialogHelper.create()
                    .setMessage(R.string.prompt_please_rating)
                    .setPositiveButton(R.string.action_go_rating, new Runnable() {
                        @Override
                        public void run() {
                            // Postpone the next prompt by 90 days
                            AppConfig.put("PostponedRatingTime",
                                    "" + (System.currentTimeMillis() + 3600000L * 24 * 90));
                            UpdateActivity.getPlayStoreUrlOpen();
                        }
                    })
                    .setNegativeButton(R.string.action_postpone_rating, runnablePostponeRating)
                    .setCancelable(true, runnablePostponeRating)
                    .show();
        }
    }

    public void showNoServerFragment() {
        // Switches only for a logged-in user when the server state check reports NoServer;
        // otherwise nothing changes.
        if (FVNetClient.mResponseUserLogin.isLoggedIn() &&
                VpnManager.ServerState.NoServer == VpnManager.getInstance().checkServerState(this)) {
            switchFragment(new NoServerFragment());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a result with request code 0 and RESULT_OK, startVpn is called again with false;
        // every other result goes to the superclass.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Process VPN request result.
            VpnManager.getInstance().startVpn(this, false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Home uses the same two-press, 2000 ms exit rule as LoginActivity. On a
        // ConnectionFragment, back refreshes instead of leaving. Other BaseFragments fall back to
        // a new HomeFragment when they do not handle back, and any other fragment type ignores it.
        if (contentFragment instanceof HomeFragment) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.prompt_tap_again_to_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else if (contentFragment instanceof ConnectionFragment) {
            // Refresh ConnectionFragment when user hit back button
            ((ConnectionFragment) contentFragment).refresh();
        } else if (contentFragment instanceof BaseFragment) {
            if (!((BaseFragment)contentFragment).handleBackPressed()) {
                switchFragment(new HomeFragment());
            }
        }
    }

    public void requestStoragePermission() {
        // Below API 23 nothing is requested, so this method never leads to
        // onRequestPermissionsResult and the stored flag is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Code 100 matches requestStoragePermission. An empty result array counts as denied,
            // and only a grant starts the NetworkMonitor.
            boolean isPermissionGranted = grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED;
            AppConfig.setStoragePermissionGranted(isPermissionGranted);
            if (isPermissionGranted)
                NetworkMonitor.getInstance().start();
        }
    }

    public void handleVpnModuleMissing() {
        // When home is not showing, the alert is replaced by the vpnModuleMissing flag.
        if (contentFragment instanceof HomeFragment) {
            DialogHelper.alert(R.string.prompt_vpn_module_missing);
        } else {
            vpnModuleMissing = true;
        }
    }

    public void updateHomeFragmentStatus() {
        if (contentFragment instanceof HomeFragment) {
            if (contentFragment.i())
                ((HomeFragment) contentFragment).updateStatus();
        }
    }

    public void updateHomeFragmentData() {
        if (contentFragment instanceof HomeFragment) {
            if (contentFragment.i())
                ((HomeFragment) contentFragment).updateData();
        }
    }

    public void shareApp() {
        // A completed share asks the server for share points for that platform; an error or a
        // cancel only shows a toast.
        FVApp.share(this, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                addShareScore(platform.getName());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logger.error("onError");
                Toast.makeText(FVApp.appContext, R.string.prompt_share_failed, Toast.LENGTH_SHORT).show();
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Logger.debug("onCancel");
                Toast.makeText(FVApp.appContext, R.string.prompt_share_cancel, Toast.LENGTH_SHORT).show();

            }
        });
    }

    public void addShareScore(String sharePlatform) {
        if (addScoreRequestId != 0) {
            Logger.debug("mAddScoreRequestId != 0, ignore");
            return;
        }

        // Build request params
        JsonUtils.JsonParams params = JsonUtils.newParams(AppConfig.baseParams)
                .add("cmd", "ClientApiScore/Add")
                .add("username", FVNetClient.mResponseUserLogin.userName)
                .add("password", FVNetClient.mPassword)
                .add("ScoreSource", "AddShare")
                .add("Target", sharePlatform == null ? "" : sharePlatform);

        // Request addScore
        addScoreRequestId = FVNetClient.Instance().appHttpRequestParams("/client.php", JsonUtils.toJson(params),
                new FVNetClient.ProgressCallback() {
                    @Override
                    public void onNetClientProgress(FVNetClient.ResponseInfo info) {
                        // The id is cleared before the reply is inspected, so any outcome,
                        // including a failure, allows the next share to earn points.
                        if (info.isRequest(addScoreRequestId)) addScoreRequestId = 0;

                        JSONObject jsonResponse = JsonUtils.parse(info.getResponseString());
                        if (info.isOverSucceeded() && jsonResponse != null) {
                            String strScore = jsonResponse.optString("Score");
                            String error = jsonResponse.optString("Error");
                            String errorMessage = jsonResponse.optString("ErrorMessage");
                            // An Error field takes priority over Score. A reply with neither field
                            // counts as a protocol error.
                            if (StringUtils.isNotEmpty(error)) {
                                Logger.error("error = " + error);
                                if (StringUtils.isNotEmpty(errorMessage)) {
                                    Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            } else if (StringUtils.isNotEmpty(strScore)) {
                                // A successful award starts a fresh score query, and an open share
                                // screen is refreshed after the toast.
                                queryScoreRequestId = FVNetClient.Instance().queryScore(MainActivity.this);
                                String promptText = getString(R.string.prompt_share_complete, strScore);
                                Toast.makeText(MainActivity.this, promptText, Toast.LENGTH_SHORT).show();

                                if (contentFragment instanceof ShareFragment)
                                    ((ShareFragment)contentFragment).refreshShare();
                            } else {
                                Toast.makeText(MainActivity.this, R.string.prompt_share_failed_protocol_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Cancelled requests stay silent, as in the login callbacks.
                            if (info.overError != FVNetClient.OverError.Canceled) {
                                Logger.error("addScore failed");
                                Toast.makeText(MainActivity.this, R.string.prompt_share_failed_network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    public void openUrl(String url) {
        // Only http and https URLs open; anything else is dropped silently. Closing the web
        // fragment returns to a new HomeFragment.
        if (! URLUtil.isNetworkUrl(url)) return;
        BaseFragment webFragment = WebFragmentFactory.create(url,
                R.string.app, true, true);
        webFragment.setOnCloseListener(new BaseFragment.OnCloseListener() {
            @Override
            public void onClose() {
                switchFragment(new HomeFragment());
            }
        });
        switchFragment(webFragment);
    }
}
