/*
 * Hosts the login and forgot-password fragments in one container and runs the login request for
 * them. onCreate creates the two fragments or finds them again by tag, and switchFragment records
 * the current one so back presses and refreshes can act on it. login stores the credentials in
 * FVNetClient, shows a cancellable loading dialog and starts the request with this activity as the
 * callback. onNetClientProgress closes the dialog, clears the request id, and then either opens
 * MainActivity or shows a toast, unless the request was cancelled. Pending requests are cancelled
 * in onStop.
 */
package com.garralia.android.aijiasuclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.garralia.android.aijiasuclient.FVApp;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.fragment.BaseFragment;
import com.garralia.android.aijiasuclient.fragment.login.ForgotPasswordFragment;
import com.garralia.android.aijiasuclient.fragment.login.LoginFragment;
import com.garralia.android.aijiasuclient.model.ResponseUserLogin;
import com.garralia.android.util.DialogHelper;
import app.util.StringUtils;
import com.garralia.android.fvcore.FVNetClient;

public class LoginActivity extends BaseActivity
        implements FVNetClient.ProgressCallback {

    // Fragment Tags
    public static final String[] FRAGMENT_TAGS = new String[] {
            "Login",
            "ForgotPassword",
    };

    /**
     * Time of the last back press that showed the exit hint. Because it starts at 0, the first
     * press always only shows the hint.
     */
    private long lastBackPressTime = 0;
    private FragmentManager fragmentManager;
    private LoginFragment loginFragment;
    private ForgotPasswordFragment forgotPasswordFragment;
    private Fragment currentFragment;
    /**
     * Id of the login request in flight, or 0 when none; login uses it to refuse a second request.
     */
    private int loginRequestId;
    private DialogHelper loadingDialog;

    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo info) {
        // The dialog is dismissed and the id is reset before the outcome is checked, so this
        // happens on success, failure and cancel alike. Without the reset, later login calls would
        // keep returning the stale id.
        if (loadingDialog!= null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loginRequestId = 0;

        // The update check and the score query run before the logged-in flag is read, so they also
        // happen when the server rejected the credentials.
        if (info.isOverSucceeded()) {
            ResponseUserLogin responseUserLogin = FVNetClient.mResponseUserLogin;

            // check for updates
            UpdateActivity.checkForUpdate(UpdateActivity.CheckType.Auto, responseUserLogin);

            // query score
            FVNetClient.Instance().queryScore(null);

            if (responseUserLogin.isLoggedIn()) {
                startMainActivity();
            } else {
                // Show login errors
                if (!StringUtils.isEmpty(responseUserLogin.errorMessage)) {
                    Toast.makeText(this, responseUserLogin.errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.prompt_login_failed_protocol_error, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // A request that ended as Canceled gets no toast; every other transfer failure is
            // reported as a network error.
            if (info.overError != FVNetClient.OverError.Canceled)
                Toast.makeText(this, R.string.prompt_login_failed_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarColor(R.color.colorWhite, true);

        setupFragments(savedInstanceState);
    }

    private void setupFragments(Bundle savedInstanceState) {
        // Restore or create fragments
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        restoreOrCreateFragments(savedInstanceState);
    }

    private void restoreOrCreateFragments(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so both fragments are created and added under their
        // tags. With a saved bundle the fragment manager already holds them, so they are looked up
        // by tag instead of being added a second time.
        if (savedInstanceState == null) {
            loginFragment = new LoginFragment();
            forgotPasswordFragment = new ForgotPasswordFragment();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Create fragments
            ft.a(R.id.loginContent, loginFragment, FRAGMENT_TAGS[0]);
            ft.a(R.id.loginContent, forgotPasswordFragment, FRAGMENT_TAGS[1]);

            // Hide after creation
            ft.a(forgotPasswordFragment);

            // Commit
            ft.c();
        } else {
            // This branch expects both tags to have been added by an earlier fresh start; the
            // listener call below uses forgotPasswordFragment directly.
            loginFragment = (LoginFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAGS[0]);
            forgotPasswordFragment = (ForgotPasswordFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAGS[1]);

            // Restore state
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.b(loginFragment);
            ft.a(forgotPasswordFragment);
            ft.b();
        }
        // Set on a restored fragment too, since listeners are not saved with it.
        forgotPasswordFragment.setOnCloseListener(new BaseFragment.OnCloseListener() {
            @Override
            public void onClose() {
                showLoginFragment();
            }
        });

        // Both paths end with the login fragment as current, so the back and refresh logic starts
        // from it after recreation too.
        currentFragment = loginFragment;
    }

    public void showLoginFragment() {
        switchFragment(loginFragment);
    }

    public void showForgotPasswordFragment() {
        switchFragment(forgotPasswordFragment);
    }


    /**
     * Acts only while the login fragment is current, and uses its handleBackPressed as the refresh
     * step.
     */
    public void refreshCurrentLoginFragment() {
        if (currentFragment == loginFragment) {
            loginFragment.handleBackPressed();
        }
    }

    /**
     * Null and the already-current fragment are ignored, so repeated calls commit no transaction.
     * The keyboard is hidden before the swap.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment == null) return;
        if (currentFragment == fragment) return;
        FVApp.hideKeyboard(this);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentFragment != null) ft.a(currentFragment);
        ft.b(fragment).c();
        currentFragment = fragment;
    }

    /**
     * While a request is pending, this returns its id instead of starting another. The credentials
     * are stored in the client before the request is started.
     */
    public int login(String email, String pass) {
        if (loginRequestId != 0)
            return loginRequestId;

        FVNetClient.Instance().appSetUserNamePassword(email, pass);
        // The cancel action reads loginRequestId when it runs, not when the runnable is built, so
        // it cancels the id assigned just below.
        loadingDialog = DialogHelper.showLoading(R.string.prompt_logging, new Runnable() {
            @Override
            public void run() {
                FVNetClient.Instance().httpRequestCancel(loginRequestId);
            }
        });
        loginRequestId = FVNetClient.Instance().appUserLogin(this);
        return loginRequestId;
    }

    private void startMainActivity() {
        // Start MainActivity
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setAction(MainActivity.ACTION_ONLOGIN);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        // Cancels every pending FVNetClient request, not only the login.
        FVNetClient.Instance().httpRequestCancelAll();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // On the login fragment, back needs two presses within 2000 ms to exit. Presses at 10000
        // and 11500 ms exit, while a second press at 12500 ms only shows the hint again and
        // restarts the window.
        if (currentFragment instanceof LoginFragment) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.prompt_tap_again_to_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else if (currentFragment instanceof BaseFragment) {
            // Another fragment may handle back itself; if it does not, the login fragment is
            // shown.
            if (!((BaseFragment)currentFragment).handleBackPressed()) {
                showLoginFragment();
            }
        } else {
            showLoginFragment();
        }
    }
}
