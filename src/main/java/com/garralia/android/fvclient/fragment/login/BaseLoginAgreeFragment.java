/*
 * Login fragment base whose runAfterAgreement passes the runnable to the agreement dialog,
 * labelled with the agree-and-sign-in action.
 */
package com.garralia.android.fvclient.fragment.login;

import com.garralia.android.fvclient.R;

import unnamed.AgreementDialog;

public class BaseLoginAgreeFragment extends BaseLoginFragment {
    protected void runAfterAgreement(Runnable r) {
        AgreementDialog.show(loginActivity, r, R.string.action_agree_and_sign_in);
    }
}
