/*
 * Sends Google Play purchase records to the server. start opens this screen in a new task with a
 * fixed billing name and a JSON array of purchases. onCreate checks both extras, keeps each array
 * entry that has OriginalJson, Signature and PurchaseToken, and passes the list to
 * notifyPurchases. notifyPurchases sends one request per kept purchase, each with its own
 * SubmitCallback. The static isActive flag is true from onCreate until finish or onDestroy.
 */
package com.garralia.android.fvclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvcore.FVNetClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.util.Logger;
import unnamed.PurchaseInfo;
import unnamed.RequestParams;
import app.util.CommonUtils;
import app.util.StringUtils;
import unnamed.SubmitCallback;

public class GoogleBillingResultSubmitActivity extends BaseCompatStatusBarActivity {

    private static final String EXTRA_NAME = "com.garralia.android.fvclient.activity.GoogleBillingResultSubmitActivityName";
    private static final String EXTRA_PURCHASES_JSON = "com.garralia.android.fvclient.activity.GoogleBillingResultSubmitActivityPurchasesJson";

    /**
     * Shared by all instances. finish clears it as well as onDestroy, so it reads false as soon as
     * finish is called, before the activity is destroyed.
     */
    public static boolean isActive;

    public static void start(Context context, String purchasesJson) {
        // An empty JSON string starts nothing, so the screen never opens without purchases to
        // read.
        if (StringUtils.isEmpty(purchasesJson)) return;

        Intent intent = new Intent(context, GoogleBillingResultSubmitActivity.class);
        intent.putExtra(EXTRA_NAME, "googleplay_billing");
        intent.putExtra(EXTRA_PURCHASES_JSON, purchasesJson);
        // The new-task flag lets a caller start this screen from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String billingName;

    public final ArrayList<PurchaseInfo> purchases = new ArrayList<>();
    /**
     * Refilled from purchases on every notifyPurchases call.
     */
    public final ArrayList<PurchaseInfo> pendingPurchases = new ArrayList<>();

    @Override
    public final void finish() {
        super.finish();
        isActive = false;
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
        isActive = true;
        billingName = getIntent().getStringExtra(EXTRA_NAME);
        // A missing name or missing JSON ends the screen before any parsing or request.
        if (StringUtils.isEmpty(billingName)) {
            Logger.log("Name is empty, finish.");
            finish();
            return;
        }
        String purchasesJson = getIntent().getStringExtra(EXTRA_PURCHASES_JSON);
        if (StringUtils.isEmpty(purchasesJson)) {
            Logger.log("PurchasesJson is empty, finish.");
            finish();
            return;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(purchasesJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String originalJSON = jsonObject.optString("OriginalJson");
                String signature = jsonObject.optString("Signature");
                String purchaseToken = jsonObject.optString("PurchaseToken");
                // An entry lacking any of the three fields is skipped. PurchaseToken is required
                // here but not stored. For example, three entries where one has an empty Signature
                // yield two purchases.
                if (!StringUtils.isNotEmpty(originalJSON)
                        || !StringUtils.isNotEmpty(signature)
                        || !StringUtils.isNotEmpty(purchaseToken)) {
                    continue;
                }
                PurchaseInfo purchaseInfo = new PurchaseInfo();
                purchaseInfo.originalJson = originalJSON;
                purchaseInfo.signature = signature;
                purchases.add(purchaseInfo);
            }
        } catch (JSONException e) {
            Logger.log("PurchasesJson to json error, finish.");
            finish();
            return;
        }
        notifyPurchases();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        isActive = false;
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

    public final void notifyPurchases() {
        // If no entry survived parsing, the screen closes instead of staying open with nothing to
        // submit.
        if (purchases.isEmpty()) {
            Logger.log("PurchaseParamsList is empty, finish.");
            finish();
            return;
        }

        pendingPurchases.clear();
        pendingPurchases.addAll(purchases);
        // The loop walks a copy of pendingPurchases, so changes to that list while requests are
        // being issued do not disturb the iteration.
        for (PurchaseInfo purchaseInfo : new ArrayList<PurchaseInfo>(pendingPurchases)) {
            RequestParams params = new RequestParams(AppConfig.baseParams);
            params.put(FVNetClient.mResponseApiLoginSync.userName, "username");
            params.put(purchaseInfo.originalJson, "purchaseData");
            params.put(purchaseInfo.signature, "purchaseSignature");
            // All requests go out in one pass without waiting for replies. Each callback gets this
            // activity and its own purchase.
            FVNetClient.Instance().appHttpRequestParams(
                    "/Payment/NotifyGooglePlayBilling",
                    CommonUtils.buildQueryString(params),
                    new SubmitCallback(this, purchaseInfo, 1)
            );
        }
    }

}
