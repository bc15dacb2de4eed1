/*
 * Turns web-page commands and intercepted URLs into app navigation for the main screen, all routed
 * through the host MainActivity. handleCommand acts only on the "cmd" command, switching on its
 * option. Any case it does not finish goes to AppWebViewFragment. onOverrideUrlLoading maps exact
 * paths to purchase, help or an account-change screen. Both handlers use mainActivity, which is
 * only set once onViewStateRestored has run.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.util.Log;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.NavMainGraphDirections;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.AppWebViewFragment;

import java.util.LinkedHashMap;

import app.config.AppConfig;
import unnamed.DialogAction;
import app.util.Logger;
import unnamed.MessageDialog;
import app.util.CommonUtils;
import app.util.StringUtils;

public class BaseMainWebFragment extends AppWebViewFragment {
    /**
     * Assigned in onViewStateRestored and null before then. Every handler below dereferences it.
     */
    public MainActivity mainActivity;

    @Override
    public boolean handleCommand(String command, String option, LinkedHashMap<String, String> params) {
        // With command "cmd", option must not be null, because a switch on a null String throws
        // NullPointerException.
        if ("cmd".equals(command)) {
            switch (option) {
                case "/purchase":
                    mainActivity.goPurchase();
                    return true;
                case "/signOut":
                    mainActivity.logout();
                    return true;
                case "/reLogin":
                    // The dialog can't be dismissed with back or an outside tap. Only OK closes
                    // it, running DialogAction(3, this).
                    MessageDialog messageDialog = new MessageDialog();
                    messageDialog.setMessageRes(R.string.prompt_account_verification_failed);
                    messageDialog.cancelable = false;
                    messageDialog.cancelAction = null;
                    messageDialog.canceledOnTouchOutside = false;
                    messageDialog.setPositiveButton(R.string.action_ok, new DialogAction(3, this));
                    messageDialog.show();
                    return true;
                case "/goToHelp":
                    mainActivity.navigateToDestination(R.id.action_global_helpFragment);
                    return true;
                case "/goToFeedback":
                    mainActivity.navigateToDestination(R.id.action_global_feedbackFragment);
                    return true;
                case "/goToAgreement":
                    // Agreement and privacy pages are built the same way: a name key and a config
                    // URL, then a title resource.
                    NavMainGraphDirections.ActionGlobalBaseMainWebFragment agreementPage =
                            NavMainGraphDirections.actionGlobalBaseMainWebFragment("Agreement", AppConfig.agreementUrl);
                    agreementPage.setTitle(R.string.text_agreement);
                    mainActivity.navigateWithArgs(agreementPage);
                    return true;
                case "/goToPrivacy":
                    NavMainGraphDirections.ActionGlobalBaseMainWebFragment privacyPage =
                            NavMainGraphDirections.actionGlobalBaseMainWebFragment("Privacy", AppConfig.privacyUrl);
                    privacyPage.setTitle(R.string.text_privacy_policy);
                    mainActivity.navigateWithArgs(privacyPage);
                    return true;
                case "/innerWeb":
                    // A Path such as "/news" is joined onto AppConfig.mobileUrl, and the result is
                    // used for both the name key ("innerWeb=" plus URL) and the page URL. An empty
                    // Path breaks out of the switch to super instead of returning.
                    String url = params.get("Path");
                    if (StringUtils.isNotEmpty(url)) {
                        url = CommonUtils.joinUrl(AppConfig.mobileUrl, url);
                        mainActivity.navigateWithArgs(NavMainGraphDirections.actionGlobalBaseMainWebFragment("innerWeb=" + url, url));
                        return true;
                    }
                    break;
            }
        }

        // Reached for commands other than "cmd", unknown options, and an innerWeb call with no
        // usable Path.
        return super.handleCommand(command, option, params);
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // requireActivity throws IllegalStateException when the fragment isn't attached. The cast
        // throws ClassCastException if the host isn't a MainActivity.
        mainActivity = (MainActivity) requireActivity();
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        Logger.log(Log.DEBUG, "BaseMainWebFragment", "onWebViewOverrideUrlLoadingListener called without handler: " + url);
        if (StringUtils.isNotEmpty(url)) {
            ModifyAccountWebViewFragment.Mode mode;
            // /purchase and /help act at once and return true. The three account paths only pick a
            // mode for the step below.
            switch (url) {
                case "/User/ChangeEmail":
                    mode = ModifyAccountWebViewFragment.Mode.Email;
                    break;
                case "/User/ChangePassword":
                    mode = ModifyAccountWebViewFragment.Mode.Password;
                    break;
                case "/User/ChangePhoneNumber":
                    mode = ModifyAccountWebViewFragment.Mode.PhoneNumber;
                    break;
                case "/purchase":
                    mainActivity.goPurchase();
                    return true;
                case "/help":
                    mainActivity.navigateToDestination(R.id.action_global_helpFragment);
                    return true;
                default:
                    mode = null;
                    break;
            }
            if (mode != null) {
                // Uses the global action, unlike AccountSecurityFragment's override, which uses
                // its own action.
                mainActivity.navigateWithArgs(NavMainGraphDirections.actionGlobalModifyAccountWebViewFragment(mode));
                return true;
            }
        }
        // Empty or unmatched URLs return false.
        return false;
    }
}
