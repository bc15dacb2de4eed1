/*
 * Shows a web page under a toolbar. The title and URL come from the Title and Url intent extras.
 * The title falls back to the app name, and nothing is loaded when the URL is empty. The up arrow
 * closes the screen.
 */
package com.garralia.android.fvclient.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.view.AppWebViewLayout;

import app.util.StringUtils;

public class WebViewActivity extends BaseCompatStatusBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_webview);

        initImmersionBar();

        Toolbar toolbar = (Toolbar) findViewById(AppResources.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The system title is hidden because the title is shown in the toolbar's own TextView
        // instead.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView titleView = findViewById(AppResources.id.toolbarTitle);
        AppWebViewLayout webView = (AppWebViewLayout) findViewById(AppResources.id.webView);

        String title = getIntent().getStringExtra("Title");
        String url = getIntent().getStringExtra("Url");

        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(AppResources.string.app);
        }

        if (StringUtils.isNotEmpty(url)) {
            webView.loadInitialUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes the activity, and the superclass still receives the event.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
