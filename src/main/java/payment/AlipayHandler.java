/*
 * Starts an Alipay payment from a server-supplied order string and turns the SDK's reply into a
 * PayResult screen. pay hands the order string to AlipayPayTask on a new thread. That task posts
 * the SDK result map back to the UI thread through AlipayResultCallback, which calls handleResult.
 * A result other than Failure is saved as JSON in preferences before the result screen opens.
 */
package payment;

import android.content.Intent;

import app.items.PaymentInfo;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.StringUtils;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvcore.FVNetClient;

import java.util.Map;

public class AlipayHandler implements PayHandler {
    @Override
    public void pay(MainActivity activity, Map map) {
        String orderString = (String) map.get("alipayOrderString");
        // With an empty or missing order string nothing runs and no result screen is shown.
        if (!StringUtils.isEmpty(orderString)) {
            Runnable payRunnable = new AlipayPayTask(this, activity, orderString);

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public void onActivityResult(MainActivity activity, int requestCode, Intent data) {

    }

    protected void handleResult(MainActivity activity, Map payResultMap) {
        PayResult payResult = PayResult.Failure;
        String resultStatus = (String) payResultMap.get("resultStatus");
        // 9000 表示支付成功，8000 表示正在处理中
        if (StringUtils.equals2(resultStatus, "9000")) {
            payResult = PayResult.Success;
        } else if (StringUtils.equals2(resultStatus, "8000")) {
            payResult = PayResult.Processing;
        } else {
            Logger.warn("Payment Failure = " + resultStatus);
        }
        // A paid or pending result is kept until the server confirms it (PaymentResultSubmitActivity).
        if (payResult != PayResult.Failure) {
            PaymentInfo paymentInfo = new PaymentInfo();
            paymentInfo.userName = FVNetClient.mResponseApiLoginSync.userName;
            paymentInfo.paymentGateway = name();
            // The SDK's result string is parsed to a JSON object so it is stored as structured
            // data, not as quoted text.
            paymentInfo.result = CommonUtils.parseJsonObject((String) payResultMap.get("result"));
            paymentInfo.notifyUrlPath = "/Payment/NotifyAlipay";
            // Mode 0 opens a private preferences file. apply writes in the background and replaces
            // any earlier LastPaymentResult.
            FVApp.instance.getSharedPreferences("PrefPurchase", 0).edit()
                    .putString("LastPaymentResult", paymentInfo.toJson()).apply();
        }
        // Runs for every outcome, Failure included, so the user always sees a result screen.
        MainActivity.launchPaymentResult(activity, name(), payResult);
    }

    @Override
    public String name() {
        return "app_alipay";
    }
}
