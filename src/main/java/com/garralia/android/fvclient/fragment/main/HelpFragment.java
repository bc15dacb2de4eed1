/*
 * Shows the help page in the shared main web fragment. It sets the help URL (with
 * FVApp.addUrlParams applied) and the help title before handing view creation to
 * BaseMainWebFragment.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;

import app.config.AppConfig;

public class HelpFragment extends BaseMainWebFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageUrl = FVApp.addUrlParams(AppConfig.helpUrl);
        title = getString(R.string.action_using_help);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
