/*
 * Hosts the purchase web page and routes payments made from it. The page's "cmd" URLs either start
 * a payment through a gateway chosen by payMethod or open the help, agreement or privacy page in
 * WebViewActivity. Outcomes come back either through onActivityResult, handed to the gateway
 * matching the request code, or as an intent carrying the payment-result action built by
 * launchPaymentResult, which handlePaymentResult resolves before closing the activity. onCreate
 * and handlePaymentResult both first call PaymentResultSubmitActivity.submitPendingResult in
 * silent mode.
 */
package com.garralia.android.aijiasuclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.garralia.android.aijiasuclient.AppConfig;
import com.garralia.android.aijiasuclient.FVApp;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.payment.PaymentGateway;
import com.garralia.android.aijiasuclient.payment.PaymentGatewayManager;
import com.garralia.android.aijiasuclient.payment.PaymentResult;
import com.garralia.android.aijiasuclient.view.AppWebViewLayout;
import com.garralia.android.util.DialogHelper;
import com.garralia.android.util.JsonUtils;
import com.garralia.android.util.LogUtils;
import app.util.StringUtils;

import java.util.Map;

public class PurchaseActivity extends BaseActivity
   implements AppWebViewLayout.UrlLoadListener {


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_purchase);
      this.setStatusBarColor(R.color.colorWhite, true);

      // Called before the launch intent is inspected; if it returns true, or the intent carried a
      // payment result, the activity closes without building its UI.
      boolean handled = PaymentResultSubmitActivity.submitPendingResult(this, PaymentResultSubmitActivity.SubmitMode.Silent);

      if (this.handleResultIntent(this.getIntent()) || handled) {
         finish();
         return;
      }

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      this.a(toolbar);
      android.support.v7.app.a actionBar = this.g();
      assert actionBar != null;
      actionBar.b(false);
      actionBar.a(true);

      AppWebViewLayout webViewLayout = (AppWebViewLayout) findViewById(R.id.purchaseWebView);
      webViewLayout.setUrlListener(this);

      // The optional "_source" extra is appended to the purchase URL as an encoded query
      // parameter, and the page loads only when the resulting URL is non-empty.
      String url = FVApp.appManager.buildUrl(AppConfig.purchaseUrl);
      String source = this.getIntent().getStringExtra("_source");
      if (StringUtils.isNotEmpty(source)) {
         url = JsonUtils.appendParam(url, "_source=" + JsonUtils.encodeValue(source));
      }

      if (StringUtils.isNotEmpty(url)) {
         webViewLayout.loadUrl(url);
      }
   }

   @Override
   public boolean handleUrl(String protocol, String path, Map<String, String> params) {

      if ("cmd".equals(protocol)) {
         Intent intent = null;
         switch (path) {
            case "/purchase": {
               this.startPayment(params);
               return true;
            }

            case "/goToHelp": {
               intent = new Intent(this, WebViewActivity.class);
               intent.putExtra("Title", getString(R.string.action_using_help));
               intent.putExtra("Url", AppConfig.helpUrl);
               break;
            }

            case "/goToAgreement": {
               intent = new Intent(this, WebViewActivity.class);
               intent.putExtra("Title", getString(R.string.text_agreement));
               intent.putExtra("Url", AppConfig.agreementUrl);
               break;
            }

            case "/goToPrivacy": {
               intent = new Intent(this, WebViewActivity.class);
               intent.putExtra("Title", getString(R.string.text_privacy_policy));
               intent.putExtra("Url", AppConfig.privacyPolicyUrl);
               break;
            }
         }

         if (intent != null) {
            startActivity(intent);
            return true;
         }
      }

      return false;
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Replacing the stored intent keeps getIntent in step with the newest delivery before any
      // payment result in it is handled.
      this.setIntent(intent);
      this.handleResultIntent(intent);
   }

   private void startPayment(Map<String, String> params) {

      PaymentGatewayManager manager = new PaymentGatewayManager();
      // An unknown or missing payMethod shows an error and starts no payment.
      PaymentGateway gateway = manager.getGateway(params.get("payMethod"));
      if (gateway == null) {
         DialogHelper.showError("Invalid payment method");
         return;
      }

      gateway.pay(this, params);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Does not call the superclass; a request code that maps to no gateway is only logged.
      PaymentGatewayManager manager = new PaymentGatewayManager();
      PaymentGateway gateway = manager.getGatewayByRequestCode(requestCode);
      if (gateway == null) {
         LogUtils.error("PaymentGatewayManagerBase",
            "invalid payment gateway onActivityResult request code: " + requestCode);
            return;
      }

      gateway.handleActivityResult(this, resultCode, data);
   }

   protected boolean handleResultIntent(Intent intent) {

      // Only the payment-result action is handled; a missing or unrecognised result string makes
      // valueOf throw, so the result stays Failure.
      if (StringUtils.isEqual(intent.getAction(),
         "com.garralia.PurchaseActivity.PaymentResult")) {
         String gatewayName = intent.getStringExtra("com.garralia.PurchaseActivity.Extra.GatewayName");
         String resultString = intent.getStringExtra("com.garralia.PurchaseActivity.Extra.PaymentResult");
         PaymentResult result = PaymentResult.Failure;
         try {
            result = PaymentResult.valueOf(resultString);
         } catch (Exception e) {

         }
         this.handlePaymentResult(gatewayName, result);
         return true;
      }
      return false;
   }

   public static void launchPaymentResult(Context context, String gatewayName, PaymentResult result) {
      // Builds the intent that handleResultIntent recognises, passing the result as its enum name
      // so valueOf can restore it.
      Intent intent = new Intent(context, PurchaseActivity.class);
      intent.setAction("com.garralia.PurchaseActivity.PaymentResult")
         .putExtra("com.garralia.PurchaseActivity.Extra.GatewayName", gatewayName)
         .putExtra("com.garralia.PurchaseActivity.Extra.PaymentResult", result.toString());

      context.startActivity(intent);
   }

   public void handlePaymentResult(String gatewayName,  PaymentResult result) {
      // When submitPendingResult returns false the result is shown through MainActivity; an
      // unknown gateway name only shows a toast, and the activity finishes in every case.
      PaymentGatewayManager manager = new PaymentGatewayManager();
      PaymentGateway gateway = manager.getGateway(gatewayName);

      if (gateway != null) {
         boolean isInFront = PaymentResultSubmitActivity.submitPendingResult(this, PaymentResultSubmitActivity.SubmitMode.Silent);

         if (!isInFront) {
            MainActivity.showPaymentResult(this, gateway, result);
         }
      } else {
         Toast.makeText(this, R.string.prompt_invalid_payment_result, Toast.LENGTH_LONG).show();
      }
      finish();
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      if (android.R.id.home == item.getItemId()) {
         finish();
      }

      return super.onOptionsItemSelected(item);
   }
}
