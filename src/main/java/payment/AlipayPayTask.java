/*
 * Runnable that calls the Alipay SDK's payV2 off the main thread, then posts the returned map to
 * the UI thread so handleResult and the result screen run there.
 */
package payment;

import com.alipay.sdk.app.PayTask;
import com.garralia.android.fvclient.activity.MainActivity;

import java.util.Map;

class AlipayPayTask implements Runnable {
    final AlipayHandler handler;
    final MainActivity activity;
    final String orderString;

    AlipayPayTask(AlipayHandler handler, MainActivity activity, String orderString) {
        this.handler = handler;
        this.activity = activity;
        this.orderString = orderString;
    }

    @Override
    public void run() {
        // 构造PayTask 对象
        PayTask pay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        Map<String, String> payResultMap = pay.payV2(orderString, true);

        // The map is passed on unchanged; handleResult reads its resultStatus and result keys.
        activity.runOnUiThread(new AlipayResultCallback(this, payResultMap));
    }
}
