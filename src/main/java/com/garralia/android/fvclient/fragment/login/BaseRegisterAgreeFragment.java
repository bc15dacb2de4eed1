package com.garralia.android.fvclient.fragment.login;

import res.StringRes;

import support.AgreementDialog;

public class BaseRegisterAgreeFragment extends BaseLoginFragment {
    /**
     * Same as the login variant except for the confirmation text shown before r.
     */
    protected void runAfterAgreement(Runnable r) {
        AgreementDialog.confirm(loginActivity, r, StringRes.registerAgreementConfirm);
    }
}
