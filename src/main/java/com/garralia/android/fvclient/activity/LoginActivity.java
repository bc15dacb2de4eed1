/*
 * Hosts the login and register pages in a navigation graph and runs the sign-in request they
 * trigger. signIn stores the credentials on the shared FVNetClient, shows a progress dialog and
 * starts an asynchronous login sync with this activity as the progress callback. The client then
 * calls onNetClientProgress, which logs timing analytics, clears the pending state and either
 * opens MainActivity or shows an error. Up navigation exits through a two-tap confirmation on the
 * login and register pages and steps back elsewhere. setAgreementText makes the terms and privacy
 * phrases clickable.
 */
package com.garralia.android.fvclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.AppWebViewFragment;
import com.garralia.android.fvclient.fragment.login.LoginFragment;
import com.garralia.android.fvclient.fragment.login.RegisterFragment;
import com.garralia.android.fvclient.widget.FVAppWidgetProvider;
import com.garralia.android.fvcore.FVNetClient;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import app.config.AppConfig;
import app.ipc.ServiceManager;
import app.items.LoginSync;
import app.settings.AppSettings;
import app.util.SpanClickMovementMethod;
import unnamed.BackPressedCallback;
import unnamed.ConnectionUtil;
import unnamed.LinkSpan;
import unnamed.LoginAction;
import unnamed.MessageDialog;
import unnamed.SessionManager;
import app.util.StringUtils;
import unnamed.VpnConnectionManager;

public class LoginActivity extends BaseCompatStatusBarActivity
        implements FVNetClient.ProgressCallback {

    /**
     * loginRequestId holds the request id that the pending appApiLoginSync call returned, and is
     * resultNone while no attempt is in flight.
     */
    public static final int resultNone = 0;

    public int loginRequestId = resultNone;
    public MessageDialog progressDialog;

    /**
     * Elapsed-realtime timestamp of the latest signIn. It stays 0 until the first attempt, which
     * keeps onNetClientProgress from logging an analytics event before then.
     */
    public long loginStartTime;
    /**
     * Wall-clock time of the last exit-prompting up press. It starts at 0, so the first press
     * always shows the prompt instead of exiting.
     */
    public long lastBackPressTime = 0;

    /**
     * While an attempt is pending, this returns its request id instead of starting a second one.
     * onNetClientProgress resets loginRequestId when the attempt completes.
     */
    public final int signIn(String accountName, String password) {
        if (loginRequestId != resultNone) {
            return loginRequestId;
        }

        // Credentials are set on the shared client before the sync request is started.
        FVNetClient.Instance().appSetAccountNamePassword(accountName, password);
        progressDialog = MessageDialog.showProgress(R.string.prompt_signing_in,
                new LoginAction(this, 0));
        // Passing this activity as the callback routes the result to onNetClientProgress.
        loginRequestId = FVNetClient.Instance().appApiLoginSync(this, "login", null);
        loginStartTime = SystemClock.elapsedRealtime();
        return loginRequestId;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initImmersionBar();

        // For the register action, the graph is inflated again with the register page as its start
        // destination, so the screen opens on registration instead of the graph's default page.
        if (StringUtils.isEqual(getIntent().getAction(), "com.garralia.LoginActivity.DoRegister")) {
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.loginContent);
            NavController navController = navHostFragment.getNavController();
            NavGraph graph = navController.getNavInflater()
                    .inflate(R.navigation.nav_login_graph);
            graph.setStartDestination(R.id.registerFragment);
            navController.setGraph(graph, null);
        }

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(2, this));
    }

    @Override
    public final void onNetClientProgress(FVNetClient.ResponseInfo responseInfo) {
        if (loginStartTime > 0) {
            // For example, a start at 10000 ms and a callback at 12500 ms log timeSpent "2500"
            // together with the name of the over-error value.
            long elapsedTime = SystemClock.elapsedRealtime() - loginStartTime;
            Map map = new HashMap();
            map.put("timeSpent", String.valueOf(elapsedTime));
            map.put("overError", responseInfo.overError.name());
            Analytics.instance.logEvent("Event_SignInEnd", map);
        }

        // The dialog is dismissed and loginRequestId cleared before the outcome is handled, so a
        // later signIn can start a new attempt.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        loginRequestId = resultNone;
        // A successful response can still be refused by the server. A refusal shows the server's
        // message, or a protocol error when that message is empty. A failed request shows a
        // network error, unless it was canceled, which shows nothing.
        if (responseInfo.isOverSucceeded()) {
            LoginSync response = FVNetClient.mResponseApiLoginSync;
            // The update dialog is offered on every successful response, before the auth result is
            // checked.
            UpdateActivity.showUpdateDialog(UpdateActivity.UpdateType.Auto, response);
            // Marks the app as logged in, loads the account's settings and refreshes the widget and
            // the session. It then opens MainActivity with the OnLogin action and this intent's
            // extras, and closes the login screen.
            if (response.isAuthOk()) {
                AppConfig.setBoolPref("IsNeverLoggedIn", false);
                AppSettings.loadSettings();
                FVAppWidgetProvider.update(null);
                SessionManager.getInstance().startSession(1);
                VpnConnectionManager connectionManager = ConnectionUtil.manager;
                // The running service is told of the login only if it is alive. A RemoteException
                // is printed and the login carries on.
                if (connectionManager.isServiceAlive()) {
                    try {
                        ((ServiceManager) connectionManager.serviceBinder).notifyLogin();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(this, MainActivity.class);
                intent.setAction("com.garralia.android.fvclient.activity.MainActivity.OnLogin");
                // Extras that came with the login intent are forwarded so MainActivity receives
                // them after login.
                Bundle nextExtras = getIntent().getExtras();
                if (nextExtras != null) {
                    intent.putExtras(nextExtras);
                }
                startActivity(intent);
                finish();
            } else if (StringUtils.isNotEmpty(response.authMessage)) {
                MessageDialog.showMessage(response.authMessage);
            } else {
                MessageDialog.showMessageRes(R.string.prompt_signing_in_failed_protocol_error);
            }
        } else if (responseInfo.overError != FVNetClient.OverError.Canceled) {
            MessageDialog.showMessageRes(R.string.prompt_signing_in_failed_network_error);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The first child of the nav host is the page currently shown.
        Fragment navHost = getSupportFragmentManager().getPrimaryNavigationFragment();
        Fragment currentFragment = null;
        // If the nav host has no activity, currentFragment stays null, and null matches none of
        // the instanceof checks, so control reaches navigateUp.
        if (navHost.getActivity() != null) {
            currentFragment = navHost.getChildFragmentManager().getFragments().get(0);
        }
        if (!(currentFragment instanceof RegisterFragment
                || currentFragment instanceof LoginFragment)) {
            if (currentFragment instanceof AppWebViewFragment) {
                ((AppWebViewFragment) currentFragment).onBackPressed();
                return true;
            } else {
                return Navigation.findNavController(this, R.id.loginContent).navigateUp();
            }
        } else {
            // Two presses within 2000 ms exit. For example, a press at t shows the toast, a press
            // at t+1500 finishes, and a press at t+2500 shows the toast again and restarts the
            // window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                Toast.makeText(getApplicationContext(), R.string.prompt_tap_again_to_exit,
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
                return true;
            }
        }
    }

    @Override
    public final void initImmersionBar() {
        // Gives this screen a white status bar with dark text and dark navigation icons, in place
        // of the base class setup.
        ImmersionBar.with(this).statusBarColor(R.color.colorWhite).statusBarDarkFont(true)
                .fitsSystemWindows(true).navigationBarDarkIcon(true).init();
    }

    public final void navigate(NavDirections navDirections) {
        NavController navController = Navigation.findNavController(this, R.id.loginContent);
        int actionId = navDirections.getActionId();
        NavDestination current = navController.getCurrentDestination();
        // Navigation happens only when the action is reachable from the current destination, or
        // from the graph when there is none, since NavController.navigate throws for an unknown
        // action.
        if ((current == null ? navController.getGraph() : current).getAction(actionId) != null) {
            navController.navigate(navDirections.getActionId(), navDirections.getArguments(), null);
        }
    }

    public final void setAgreementText(TextView textView, String prefix) {
        CharSequence agreement = getText(R.string.text_terms_of_agreement);
        CharSequence andText = getText(R.string.text_and);
        CharSequence privacy = getText(R.string.text_privacy_policy);
        SpannableStringBuilder builder = new SpannableStringBuilder(
                prefix + " " + agreement + " " + andText + " " + privacy);
        // The text is prefix, agreement, "and", privacy, joined by single spaces, and the offsets
        // count those spaces. With prefix "By" (2), agreement length 5 and "and" (3), the agreement
        // span is 3..8 and privacy starts at 2+5+3+3 = 13.
        int startAgreement = prefix.length() + 1;
        int endAgreement = prefix.length() + agreement.length() + 1;

        // The agreement and privacy spans differ only in the LoginAction code they run, 1 and 2.
        LinkSpan agreementSpan = new LinkSpan(this, new LoginAction(this, 1), 1);
        builder.setSpan(agreementSpan, startAgreement, endAgreement, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startPrivacy = prefix.length() + agreement.length()
                + andText.length() + 3;
        int endPrivacy = prefix.length() + agreement.length()
                + andText.length() + privacy.length() + 3;

        LinkSpan privacySpan = new LinkSpan(this, new LoginAction(this, 2), 1);
        builder.setSpan(privacySpan, startPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setMovementMethod makes a TextView clickable, so clickable and long-clickable are reset
        // after it. The transparent highlight hides the tap color on the links.
        textView.setMovementMethod(SpanClickMovementMethod.getInstance());
        textView.setHighlightColor(getColor(android.R.color.transparent));
        textView.setClickable(false);
        textView.setLongClickable(false);
        textView.setText(builder);
    }

}
