/*
 * Resubmits the last payment result kept in the PrefPurchase preferences. getLastPaymentResult
 * reads and parses that record, and showPendingResult uses it to decide whether to open this
 * screen directly or ask the user first. onCreate sets the static isRunning flag and posts the
 * record's result to its own notify path, with a SubmitCallback handling the reply. isRunning is
 * cleared by finish and onDestroy, and while it is set showPendingResult opens no second screen.
 */
package com.garralia.android.fvclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.items.PaymentInfo;
import unnamed.CachedPreferences;
import unnamed.MessageDialog;
import unnamed.PendingResultClickListener;
import unnamed.RequestParams;
import app.util.CommonUtils;
import app.util.StringUtils;
import unnamed.SubmitCallback;

public class PaymentResultSubmitActivity extends BaseCompatStatusBarActivity {

    public static boolean isRunning;

    public static PaymentInfo getLastPaymentResult() {
        String json = ((CachedPreferences) FVApp.instance
                .getSharedPreferences("PrefPurchase", Context.MODE_PRIVATE))
                .getString("LastPaymentResult", "");
        // Returns null both when nothing is stored and when the stored text is not a JSON object.
        // Missing string fields become empty strings and a missing Result becomes null.
        if (!StringUtils.isEmpty(json)) {
            try {
                PaymentInfo paymentResult = new PaymentInfo();
                JSONObject jsonObject = new JSONObject(json);
                paymentResult.userName = jsonObject.optString("UserName");
                paymentResult.paymentGateway = jsonObject.optString("PaymentGateway");
                paymentResult.notifyUrlPath = jsonObject.optString("NotifyUrlPath");
                paymentResult.result = jsonObject.optJSONObject("Result");
                return paymentResult;
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns false only when no stored result exists. It returns true when the screen is already
     * running, is started directly (any accessIndex but 1), or the user is asked first (1).
     */
    public static boolean showPendingResult(Context context, int accessIndex) {
        // Checked before isRunning, so with no stored result this returns false even while the
        // screen is open.
        if (getLastPaymentResult() == null) {
            return false;
        }
        if (isRunning) {
            return true;
        }

        if (accessIndex != 1) {
            Intent intent = new Intent(context, PaymentResultSubmitActivity.class);
            context.startActivity(intent);
        } else {
            MessageDialog dialog = new MessageDialog();
            dialog.setMessageRes(R.string.prompt_payment_result_unsubmitted);
            dialog.setNegativeButton(R.string.action_no, null);
            // Only the Yes button has a listener. No passes null and sets up no follow-up action.
            dialog.setPositiveButton(R.string.action_yes, new PendingResultClickListener(context, 1));
            dialog.show();
        }
        return true;
    }

    @Override
    public final void finish() {
        super.finish();
        isRunning = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result_submit);
        initImmersionBar();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Set before submitting, so a showPendingResult call made during the request sees the
        // screen as running.
        isRunning = true;
        // The record is read again from preferences here rather than passed in the intent, so the
        // screen always submits whatever is stored at creation.
        submitResult(getLastPaymentResult());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void submitResult(PaymentInfo paymentResult) {
        // With nothing stored, the screen closes without a request.
        if (paymentResult == null) {
            finish();
            return;
        }

        JSONObject resultJson = paymentResult.result;
        // A record without a Result object still gets submitted, with an empty result parameter.
        String result = resultJson != null ? resultJson.toString() : "";
        RequestParams params = new RequestParams(AppConfig.baseParams);
        params.put(result, "result");
        // The request goes to the path stored in the record, so each payment gateway's record
        // names its own endpoint.
        FVNetClient.Instance().appHttpRequestParams(
                paymentResult.notifyUrlPath,
                CommonUtils.buildQueryString(params),
                new SubmitCallback(this, paymentResult, 2)
        );
    }

}
