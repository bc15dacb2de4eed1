/*
 * Shows the account and security web page, using the profile URL with parameters added by
 * FVApp.addUrlParams. Title and URL are set before super.onCreateView, so they are in place when
 * the inherited view setup runs. Intercepted URLs for the three account-change paths open
 * ModifyAccountWebViewFragment in the matching mode through this screen's own action. /purchase
 * and /help are not handled here.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;

import app.config.AppConfig;
import app.util.Logger;
import app.util.StringUtils;

public class AccountSecurityFragment extends BaseMainWebFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = getString(R.string.action_account_and_security);
        pageUrl = FVApp.addUrlParams(AppConfig.profileUrl);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final boolean onOverrideUrlLoading(String url) {
        Logger.log(Log.DEBUG, "AccountSecurityFragment", "onWebViewOverrideUrlLoadingListener called without handler: " + url);
        if (StringUtils.isNotEmpty(url)) {
            ModifyAccountWebViewFragment.Mode mode;
            // Matching is exact: "/User/ChangeEmail" maps to Email, but "/User/ChangeEmail?x=1" or
            // a full URL falls to default.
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
                default:
                    mode = null;
                    break;
            }
            if (mode != null) {
                // mainActivity comes from the base class's onViewStateRestored.
                mainActivity.navigateWithArgs(new ActionAccountSecurityToModifyAccountWebView(mode));
                return true;
            }
        }
        // Empty or unmatched URLs return false, so the web view's own handling goes on.
        return false;
    }
}
