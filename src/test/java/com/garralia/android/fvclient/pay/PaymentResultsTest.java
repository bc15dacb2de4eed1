/*
 * Checks the screens that take in a payment result. WeChat's answer reaches MainActivity through
 * WXPayEntryActivity. A stored Alipay result or a Google Play purchase list is posted to the test
 * server and retried from a failure dialog until the server marks the account paid. Each test
 * signs in first, and outcomes are read from the intent carrying ON_PAYMENT_RESULT.
 */
package com.garralia.android.fvclient.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.wxapi.WXPayEntryActivity;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.GoogleBillingResultSubmitActivity;
import com.garralia.android.fvclient.activity.PaymentResultSubmitActivity;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The screens that take a payment result. WeChat's answer goes to MainActivity; the stored
 * result and Google Play purchases are posted to the server, and only the server's "paid" ends
 * them.
 */
public class PaymentResultsTest extends PayScreens {
    @Before
    public void signInFirst() {
        // The stored result names the buyer from the login sync, so a signed-in session must exist
        // before it is built.
        signIn(ACCOUNT, PASSWORD);
    }

    /**
     * Stores a payment result the way it is left behind when its notification did not go through.
     * Only its "Result" is posted, so that names the buyer for the server.
     */
    private void storeLastPaymentResult() throws Exception {
        String userName = FVNetClient.mResponseApiLoginSync.userName;
        JSONObject stored = new JSONObject()
                .put("UserName", userName)
                .put("PaymentGateway", "app_alipay")
                .put("NotifyUrlPath", "/Payment/NotifyAlipay")
                .put("Result", new JSONObject().put("UserName", userName).put("resultStatus", "9000"));
        // commit writes at once, so the submit screen created right after finds the stored result.
        FVApp.instance.getSharedPreferences("PrefPurchase", 0).edit()
                .putString("LastPaymentResult", stored.toString()).commit();
    }

    private static String purchasesJson() throws Exception {
        // One purchase whose OriginalJson names a product, in the shape the billing submit screen
        // is started with.
        return new JSONArray().put(new JSONObject().put("OriginalJson", "{\"productId\":\"ajs.auto.month1\"}")
                .put("Signature", "sig").put("PurchaseToken", "token")).toString();
    }

    @Test
    public void weChatAnswerReachesMainActivity() {
        // errCode -2 comes back as "Failure" in the result intent, and the entry screen finishes
        // itself after passing it on.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, weChatPayAnswer(-2)).create().get();

        assertEquals("Failure", nextStarted(ON_PAYMENT_RESULT).getStringExtra(PAYMENT_RESULT));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void storedResultIsPostedUntilTheServerHasThePayment() throws Exception {
        storeLastPaymentResult();
        PaymentResultSubmitActivity screen = Robolectric.buildActivity(PaymentResultSubmitActivity.class).setup().get();

        // The server has no payment yet, so the first post fails and the retry dialog appears
        // while the result stays stored.
        idleUntil(() -> dialogWith(R.string.prompt_payment_result_submit_failed) != null);
        assertNotNull(PaymentResultSubmitActivity.getLastPaymentResult());

        server.markPaid(ACCOUNT);
        // After markPaid, Yes retries the post; success clears the stored result and finishes the
        // screen.
        tap(dialogWith(R.string.prompt_payment_result_submit_failed), true);

        assertEquals("Success", nextStarted(ON_PAYMENT_RESULT).getStringExtra(PAYMENT_RESULT));
        assertNull(PaymentResultSubmitActivity.getLastPaymentResult());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void googlePlayPurchaseIsPostedUntilTheServerHasThePayment() throws Exception {
        // start launches the screen through the application, so its intent is taken from the
        // started queue to build the activity.
        GoogleBillingResultSubmitActivity.start(FVApp.instance, purchasesJson());
        Intent start = shadowOf(FVApp.instance).getNextStartedActivity();
        GoogleBillingResultSubmitActivity screen =
                Robolectric.buildActivity(GoogleBillingResultSubmitActivity.class, start).setup().get();

        idleUntil(() -> dialogWith(R.string.prompt_payment_result_submit_failed) != null);

        server.markPaid(ACCOUNT);
        tap(dialogWith(R.string.prompt_payment_result_submit_failed), true);

        assertEquals("Success", nextStarted(ON_PAYMENT_RESULT).getStringExtra(PAYMENT_RESULT));
        assertTrue(screen.isFinishing());
        // Purchases the server accepted are removed from the screen's list.
        assertTrue(screen.purchases.isEmpty());
    }

    @Test
    public void pendingResultIsOfferedOrSubmittedByMode() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing stored, neither mode starts or offers anything.
        assertFalse(PaymentResultSubmitActivity.showPendingResult(host, 1));

        storeLastPaymentResult();
        // Mode 2 opens the submit screen at once.
        assertTrue(PaymentResultSubmitActivity.showPendingResult(host, 2));
        assertEquals(PaymentResultSubmitActivity.class.getName(),
                shadowOf(FVApp.instance).getNextStartedActivity().getComponent().getClassName());

        // Mode 1 asks first; Yes opens it.
        assertTrue(PaymentResultSubmitActivity.showPendingResult(host, 1));
        // Nothing starts until the question is answered.
        assertNull(shadowOf(FVApp.instance).getNextStartedActivity());
        tap(dialogWith(R.string.prompt_payment_result_unsubmitted), true);
        assertEquals(PaymentResultSubmitActivity.class.getName(),
                shadowOf(FVApp.instance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declinedRetryKeepsTheStoredResult() throws Exception {
        storeLastPaymentResult();
        PaymentResultSubmitActivity screen = Robolectric.buildActivity(PaymentResultSubmitActivity.class).setup().get();
        idleUntil(() -> dialogWith(R.string.prompt_payment_result_submit_failed) != null);

        // No gives up the retry, closing the screen while the result stays stored for a later
        // attempt.
        tap(dialogWith(R.string.prompt_payment_result_submit_failed), false);

        assertTrue(screen.isFinishing());
        assertNotNull(PaymentResultSubmitActivity.getLastPaymentResult());
    }
}
