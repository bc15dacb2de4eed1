/*
 * Shows the contact page in the web view provided by BaseMainWebFragment, with DOM storage turned
 * on and a close menu item that navigates up.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;

import app.config.AppConfig;

public class SupportFragment extends BaseMainWebFragment {

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_close, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageUrl is assigned before super.onCreateView runs, from the contact URL with
        // FVApp.addUrlParams applied.
        pageUrl = FVApp.addUrlParams(AppConfig.contactUrl);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_close) {
            mainActivity.navigateUp();
            return true;
        }
        // Other menu items are not consumed here.
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated so the setting is in place when the base class continues.
        webViewLayout.setDomStorageEnabled(true);
        super.onViewCreated(view, savedInstanceState);
    }
}
