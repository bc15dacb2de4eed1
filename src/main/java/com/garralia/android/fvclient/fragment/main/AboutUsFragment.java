/*
 * Builds the about screen. It shows the app version, plus a new-version marker when the last
 * login-sync response says an update is needed. It offers rating, terms, privacy and record
 * entries, and an update check that config can hide. The fragment handles its own clicks, and
 * onClick dispatches on the clicked view's id. Creating the view reads
 * FVNetClient.mResponseApiLoginSync twice with no null check, so that response must be set before
 * this screen opens.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.NavMainGraphDirections;
import com.garralia.android.fvclient.activity.UpdateActivity;
import com.garralia.android.fvcore.FVNetClient;

import app.config.AppConfig;
import unnamed.BaseFragment;
import unnamed.ConnectionUtil;
import unnamed.RecordClickListener;

public class AboutUsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_about_us, container, false);

        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        refreshMenu();

        TextView textVersionName = contentView.findViewById(R.id.textVersionName);
        textVersionName.setText(getString(R.string.text_version_name, AppConfig.appVersion));

        boolean hasNewVersion = FVNetClient.mResponseApiLoginSync.needsUpdate();
        TextView textNewVersion = contentView.findViewById(R.id.textNewVersion);
        // INVISIBLE rather than GONE keeps the marker's space in the layout, so nearby views do
        // not shift when the flag changes.
        textNewVersion.setVisibility(hasNewVersion ? View.VISIBLE : View.INVISIBLE);

        contentView.findViewById(R.id.layoutRating).setOnClickListener(this);
        contentView.findViewById(R.id.textTermsOfService).setOnClickListener(this);
        contentView.findViewById(R.id.textPrivacyPolicy).setOnClickListener(this);

        TextView textRecord = contentView.findViewById(R.id.textRecord);
        // The record entry is shown no matter how config is set, and its click goes to a
        // RecordClickListener built with 0.
        textRecord.setVisibility(View.VISIBLE);
        textRecord.setOnClickListener(new RecordClickListener(0));

        // When updates are disabled, the row and its divider both use GONE so no gap remains, and
        // the row gets no click listener.
        if (AppConfig.appUpdateDisabled) {
            contentView.findViewById(R.id.layoutCheckForUpdates).setVisibility(View.GONE);
            contentView.findViewById(R.id.dividerCheckForUpdates).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.layoutCheckForUpdates).setOnClickListener(this);
        }

        // Runs on every view creation, so opening this screen stores the sync response's latest
        // version under this preference key.
        AppConfig.setStringPref("LastVersionHaveRead", FVNetClient.mResponseApiLoginSync.latestVersion);

        return contentView;
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.layoutRating) {
            // Rating only opens while disconnected; while ConnectionUtil reports a connection, the
            // user gets a toast asking them to disconnect and retry.
            if (ConnectionUtil.instance.isConnected()) {
                Toast.makeText(this.activity, R.string.prompt_disconnect_and_try_again, Toast.LENGTH_SHORT).show();
            } else {
                UpdateActivity.openRatingPage();
            }
        } else if (viewId == R.id.layoutCheckForUpdates) {
            // The same login-sync response used for the marker above is passed in, with the User
            // update type.
            UpdateActivity.showUpdateDialog(UpdateActivity.UpdateType.User, FVNetClient.mResponseApiLoginSync);
        } else if (viewId == R.id.textPrivacyPolicy) {
            // Privacy and terms each open the shared web fragment with a name key and a config
            // URL, then override its title with a string resource.
            NavMainGraphDirections.ActionGlobalBaseMainWebFragment privacyPage =
                    NavMainGraphDirections.actionGlobalBaseMainWebFragment("Privacy", AppConfig.privacyUrl);
            privacyPage.setTitle(R.string.text_privacy_policy);
            this.activity.navigateWithArgs(privacyPage);
        } else if (viewId == R.id.textTermsOfService) {
            NavMainGraphDirections.ActionGlobalBaseMainWebFragment termsPage =
                    NavMainGraphDirections.actionGlobalBaseMainWebFragment("Terms", AppConfig.termsUrl);
            termsPage.setTitle(R.string.text_terms_of_agreement);
            this.activity.navigateWithArgs(termsPage);
        }
    }
}
