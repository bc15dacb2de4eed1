package unnamed;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.GoogleBillingResultSubmitActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.activity.PaymentResultSubmitActivity;
import com.garralia.android.fvcore.FVNetClient;

import org.json.JSONObject;

import app.items.PaymentInfo;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.StringUtils;
import payment.PayResult;

/**
 * The server's answer to one payment-result submission. Kind 1 is a Google Play purchase posted
 * by GoogleBillingResultSubmitActivity, kind 2 the stored payment result posted by
 * PaymentResultSubmitActivity. The server accepts a submission with "NotifyResult":"Success";
 * anything else, a failed request included, offers to submit again.
 */
public final class SubmitCallback implements FVNetClient.ProgressCallback {
    public final Object activity;
    public final Object item;
    public final int kind;

    public SubmitCallback(Object activity, Object item, int kind) {
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onNetClientProgress(FVNetClient.ResponseInfo info) {
        if (!info.isOver) {
            return;
        }
        boolean success = false;
        if (info.isOverSucceeded()) {
            JSONObject response = CommonUtils.parseJsonObject(info.getResponseString());
            success = response != null && StringUtils.isEqual(response.optString("NotifyResult"), "Success");
        }
        Logger.debug("Payment result submitted: %s", info.getResponseString());
        if (kind == 1) {
            final GoogleBillingResultSubmitActivity submitActivity = (GoogleBillingResultSubmitActivity) activity;
            PurchaseInfo purchaseInfo = (PurchaseInfo) item;
            // An accepted purchase is not sent again; a refused one stays for the next attempt.
            submitActivity.pendingPurchases.remove(purchaseInfo);
            if (success) {
                submitActivity.purchases.remove(purchaseInfo);
            }
            // The outcome is shown once every purchase of this round has its answer.
            if (!submitActivity.pendingPurchases.isEmpty()) {
                return;
            }
            if (submitActivity.purchases.isEmpty()) {
                submitActivity.finish();
                MainActivity.launchPaymentResult(submitActivity, submitActivity.billingName, PayResult.Success);
            } else {
                askRetry(submitActivity, submitActivity::notifyPurchases, submitActivity::finish);
            }
        } else if (kind == 2) {
            final PaymentResultSubmitActivity submitActivity = (PaymentResultSubmitActivity) activity;
            final PaymentInfo paymentResult = (PaymentInfo) item;
            if (success) {
                // Cleared first, so the result screen that follows finds nothing left to submit.
                FVApp.instance.getSharedPreferences("PrefPurchase", 0).edit().remove("LastPaymentResult").apply();
                submitActivity.finish();
                MainActivity.launchPaymentResult(submitActivity, paymentResult.paymentGateway, PayResult.Success);
            } else {
                askRetry(submitActivity, () -> submitActivity.submitResult(paymentResult), submitActivity::finish);
            }
        }
    }

    /**
     * Yes submits again, No closes the screen; the dialog belongs to the submitting screen.
     */
    private static void askRetry(Object owner, Runnable retry, Runnable close) {
        MessageDialog dialog = new MessageDialog();
        dialog.setMessageRes(R.string.prompt_payment_result_submit_failed);
        dialog.cancelable = false;
        dialog.cancelAction = null;
        dialog.canceledOnTouchOutside = false;
        dialog.targetActivityClass = owner;
        dialog.setNegativeButton(R.string.action_no, close);
        dialog.setPositiveButton(R.string.action_yes, retry);
        dialog.show();
    }
}
