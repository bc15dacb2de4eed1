/*
 * Shows one web page under a toolbar, taking the title and address from the "Title" and "Url"
 * intent extras; an empty title falls back to the R.string.app resource, and an empty address
 * loads nothing.
 */
package com.garralia.android.aijiasuclient.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.FVApp;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.view.AppWebViewLayout;
import app.util.StringUtils;

import java.util.Map;

public class WebViewActivity extends BaseActivity
   implements AppWebViewLayout.UrlLoadListener {


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_webview);
      this.setStatusBarColor(R.color.colorWhite, true);

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      this.a(toolbar);
      android.support.v7.app.a actionBar = this.g();
      assert actionBar != null;
      actionBar.b(false);
      actionBar.a(true);

      TextView textTitle = ((TextView) findViewById(R.id.toolbarTitle));
      AppWebViewLayout webViewLayout = ((AppWebViewLayout) findViewById(R.id.webView));

      String title = getIntent().getStringExtra("Title");
      String url = getIntent().getStringExtra("Url");

      if (StringUtils.isNotEmpty(title)) {
         textTitle.setText(title);
      } else {
         textTitle.setText(R.string.app);
      }

      webViewLayout.setUrlListener(this);

      if (StringUtils.isNotEmpty(url)) {
         webViewLayout.loadUrl(url);
      }
   }

   /**
    * Only cmd:/goToFeedback is handled here, opening the feedback screen via appManager;
    * everything else returns false so the layout handles it.
    */
   @Override
   public boolean handleUrl(String protocol, String path, Map<String, String> params) {
      if ("cmd".equals(protocol) && "/goToFeedback".equals(path)) {
         FVApp.appManager.showFeedback(this);
         return true;
      }
      return false;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      // The toolbar home arrow closes the page; the item is still passed on.
      if (item.getItemId() == android.R.id.home) {

         finish();
      }

      return super.onOptionsItemSelected(item);
   }
}
