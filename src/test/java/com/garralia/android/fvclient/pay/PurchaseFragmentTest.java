package com.garralia.android.fvclient.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.activity.PaymentResultSubmitActivity;
import com.garralia.android.fvclient.fragment.main.PurchaseFragment;
import com.garralia.android.fvclient.fragment.main.TabFragment;
import com.garralia.android.fvcore.FVNetClient;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.items.PaymentInfo;
import payment.AlipayHandler;

/**
 * The Purchase tab and the commands its web page sends through fvcallback://cmd/... No
 * Alipay wallet, WeChat or Play Store is installed, so every pay method ends unpaid.
 */
public class PurchaseFragmentTest extends PayScreens {
    private ActivityController<MainActivity> main;
    private PurchaseFragment page;

    @Before
    public void openPurchaseTab() {
        signIn(ACCOUNT, PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(FVApp.instance, MainActivity.class)).setup();
        // The start-up login-sync refresh is posted 100 ms after onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idleUntil(() -> main.get().loginSyncRequestId == 0);
        main.get().goPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        page = (PurchaseFragment) ((TabFragment) main.get().getCurrentFragment()).getCurrentFragment();
        // Whatever MainActivity started on its way up is not part of these tests.
        while (shadowOf(FVApp.instance).getNextStartedActivity() != null) {
        }
    }

    /** Hands a link to the page's WebViewClient, as the purchase page does when a button is tapped. */
    private boolean pageCalls(String url) {
        WebView webView = findWebView(page.getView());
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void pageOpensWithTheAppParametersAndNoStoreProductsWithoutPlay() {
        String url = shadowOf(findWebView(page.getView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/purchase?"));
        assertTrue(url, url.contains("_site=ajs"));
        assertFalse(url, url.contains("_billing_setup_complete"));
        assertEquals("", page.postData);
    }

    @Test
    public void alipayRunsTheSdkAndEndsUnpaid() {
        // The SDK refuses a payment within 3 s of the last one, and the clock starts near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(pageCalls("fvcallback://cmd/purchase?payMethod=app_alipay"
                + "&alipayOrderString=app_id%3D2021000000000000%26method%3Dalipay.trade.app.pay%26sign%3Dx"));

        Intent result = nextStarted(ON_PAYMENT_RESULT);
        assertEquals("Failure", result.getStringExtra(PAYMENT_RESULT));
        main.newIntent(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialogWith(AppConfig.noOtherWaysToPurchase
                ? R.string.prompt_purchase_failure_no_other_ways : R.string.prompt_purchase_failure));
        // A failure leaves nothing to submit.
        assertNull(PaymentResultSubmitActivity.getLastPaymentResult());
    }

    @Test
    public void alipaysPaidAnswerIsKeptAndPostedUntilTheServerHasThePayment() throws Exception {
        // The SDK here answers 5000, so the test hands the handler what a wallet's payment returns.
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "9000");
        answer.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\"T1\"}}");
        Method handleResult = AlipayHandler.class.getDeclaredMethod("handleResult", MainActivity.class, Map.class);
        handleResult.setAccessible(true);
        handleResult.invoke(new AlipayHandler(), main.get(), answer);

        // The kept result is submitted before any result is shown.
        Intent submit = shadowOf(FVApp.instance).getNextStartedActivity();
        assertEquals(PaymentResultSubmitActivity.class.getName(), submit.getComponent().getClassName());
        Robolectric.buildActivity(PaymentResultSubmitActivity.class, submit).setup();
        idleUntil(() -> dialogWith(R.string.prompt_payment_result_submit_failed) != null);
        Map<String, String> notice = server.paymentNotices().get(0);
        assertEquals("/Payment/NotifyAlipay", notice.get("Path"));
        assertEquals("T1", new JSONObject(notice.get("Result"))
                .getJSONObject("alipay_trade_app_pay_response").getString("out_trade_no"));
        // The server has no payment yet, so the result stays for the next try.
        PaymentInfo kept = PaymentResultSubmitActivity.getLastPaymentResult();
        assertEquals(FVNetClient.mResponseApiLoginSync.userName, kept.userName);
        assertEquals("app_alipay", kept.paymentGateway);
    }

    @Test
    public void wechatFindsNoWeChatAndAsksOnReturn() {
        assertTrue(pageCalls("fvcallback://cmd/purchase?payMethod=app_wechat&isAskResult=1&appid=wx0000000000000000"
                + "&partnerid=1&prepayid=wx1&noncestr=n&timestamp=1&package=Sign%3DWXPay&sign=s"));

        assertEquals(FVApp.instance.getString(R.string.prompt_can_not_start_wechat), ShadowToast.getTextOfLatestToast());
        assertEquals("None", nextStarted(ON_PAYMENT_RESULT).getStringExtra(PAYMENT_RESULT));
        // The page asked for the result: back on the page, the user is asked once.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialogWith(R.string.prompt_wechat_sub_payment_wait));
        assertFalse(page.awaitingWechatPay);
    }

    @Test
    public void googlePlayFindsNoBillingClientAndSaysSo() {
        assertTrue(pageCalls("fvcallback://cmd/purchase?payMethod=googleplay_billing&sku=ajs.auto.month1"
                + "&basePlanId=month&offerId=&userName=u1&tradeNumber=t1"));

        idleUntil(() -> dialogTextShown("Billing failed: Billing client not ready"));
    }

    @Test
    public void payMethodIsCutOnlyAtASingleSlash() {
        assertTrue(pageCalls("fvcallback://cmd/purchase?payMethod=app_wechat%2Fa%2Fb"));
        tap(dialogWith("Invalid payment method"), true);
        assertTrue(pageCalls("fvcallback://cmd/purchase"));
        tap(dialogWith("Invalid payment method"), true);
        assertNull(shadowOf(FVApp.instance).getNextStartedActivity());

        assertTrue(pageCalls("fvcallback://cmd/purchase?payMethod=app_wechat%2Fmonthly&appid=wx0000000000000000"));
        assertEquals(FVApp.instance.getString(R.string.prompt_can_not_start_wechat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultIsPaidAndTimeoutReachMainActivity() {
        // The page reports isPaid only once the server has the payment.
        server.markPaid(ACCOUNT);
        assertTrue(pageCalls("fvcallback://cmd/pay?result=isPaid"));
        assertEquals("Success", nextStarted(ON_PAYMENT_RESULT).getStringExtra(PAYMENT_RESULT));

        assertTrue(pageCalls("fvcallback://cmd/pay?result=timeout"));
        assertEquals("Processing", nextStarted(ON_PAYMENT_RESULT).getStringExtra(PAYMENT_RESULT));

        assertTrue(pageCalls("fvcallback://cmd/pay?result=cancelled"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(FVApp.instance).getNextStartedActivity());
    }
}
