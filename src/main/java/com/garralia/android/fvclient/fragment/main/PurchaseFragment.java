package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.config.AppConfig;
import unnamed.AppPayAdapter;
import unnamed.Analytics;
import unnamed.BillingManager;
import unnamed.BillingPayAdapter;
import unnamed.GoToSettingsListener;
import unnamed.MessageDialog;
import unnamed.PayAdapter;
import app.util.CommonUtils;
import app.util.StringUtils;
import unnamed.co;
import unnamed.hh0;
import unnamed.hu;
import unnamed.iu;
import unnamed.kr;
import unnamed.lr;
import unnamed.nu;
import unnamed.v50;
import unnamed.w50;
import unnamed.x50;
import unnamed.y50;
import unnamed.yt;

public class PurchaseFragment extends BaseMainWebFragment {
    public boolean awaitingWechatPay;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The purchase page URL is built first; the billing flag is appended only when store
        // billing setup has finished, so the page can tell whether in-store products are
        // available.
        this.appName = FVApp.instance.addUrlParams(AppConfig.purchaseUrl);
        if (BillingManager.getInstance().isSetupComplete()) {
            this.appName = CommonUtils.appendQuery(this.appName, "_billing_setup_complete=1");
        }
        title = o(R.string.text_purchase);
        // Reset on every view creation so product data from an earlier creation is never posted
        // again; it stays empty when no product qualifies.
        this.postData = "";

        // billing products
        final BillingManager billing = BillingManager.getInstance();
        if (billing.isSetupComplete()) {
            final yt jsonProducts = new yt();
            for (final y50 product : (ArrayList<y50>) billing.productDetails) {
                final String type = product.d;
                final String skuId = product.c;
                // Only "subs" and "inapp" products are sent; any other type is skipped.
                if (StringUtils.isEqual(type, "subs")) {
                    if (product.h == null) {
                        continue;
                    }
                    for (x50 basePlan : (ArrayList<x50>) product.h) {
                        ArrayList<w50> pricingPhase = (ArrayList<w50>) basePlan.d.a;
                        // A base plan without pricing phases is skipped, since get(0) would throw
                        // on an empty list.
                        if (pricingPhase.isEmpty()) {
                            continue;
                        }
                        // The first pricing phase is the one used for the price.
                        w50 lastPriceData = pricingPhase.get(0);
                        String currencyCode = lastPriceData.b;
                        hu jsonProduct = new hu();
                        jsonProduct.f("productId", skuId);
                        jsonProduct.f("type", type);
                        jsonProduct.f("basePlanId", basePlan.a);
                        jsonProduct.a.put("priceMicros", new iu(lastPriceData.a));
                        jsonProduct.f("currencyCode", currencyCode);
                        // Currency.getInstance requires a valid ISO 4217 code and throws
                        // IllegalArgumentException otherwise.
                        String currencySymbol = java.util.Currency.getInstance(currencyCode).getSymbol();
                        try {
                            // The symbol is URL-encoded because it ends up in the form body, e.g.
                            // "€" becomes "%E2%82%AC". UTF-8 is always supported, so the catch
                            // never runs in practice; if it did, the raw symbol would be kept.
                            currencySymbol = URLEncoder.encode(currencySymbol, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        jsonProduct.f("currencySymbol", currencySymbol);
                        jsonProducts.a.add(jsonProduct);
                    }
                } else if (StringUtils.isEqual(type, "inapp")) {
                    v50 lastPriceData = product.a();
                    // A product with no one-time price is left out.
                    if (lastPriceData == null) {
                        continue;
                    }
                    String currencyCode = lastPriceData.b;
                    hu jsonProduct = new hu();
                    jsonProduct.f("productId", skuId);
                    jsonProduct.f("type", type);
                    jsonProduct.a.put("priceMicros", new iu(lastPriceData.a));
                    jsonProduct.f("currencyCode", currencyCode);
                    String currencySymbol = java.util.Currency.getInstance(currencyCode).getSymbol();
                    try {
                        currencySymbol = URLEncoder.encode(currencySymbol, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    jsonProduct.f("currencySymbol", currencySymbol);
                    jsonProducts.a.add(jsonProduct);
                }
            }
            // Nothing is posted unless at least one product was collected.
            if (!jsonProducts.a.isEmpty()) {
                // serialize products to JSON
                lr gsonBuilder = new lr();
                gsonBuilder.e = false;
                kr gson = new kr(gsonBuilder);
                StringBuilder json = new StringBuilder();
                nu writer = new nu(new hh0(json));
                writer.k((co) gson.h);
                writer.i = gson.b;
                writer.l(2);
                writer.k = false;
                gson.c(jsonProducts, writer);
                // The JSON is sent as the "billingProducts" form field without further encoding;
                // only the currency symbols inside it were encoded.
                this.postData = "billingProducts=".concat(json.toString());
            }
        }
        this.homeAsUpEnabled = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void K() {
        super.K();
        // Cleared before anything else so the wait dialog appears only once per WeChat payment.
        // The page is reloaded so it shows the current payment state.
        if (this.awaitingWechatPay) {
            this.awaitingWechatPay = false;
            this.webViewLayout.loadUrl(this.appName);
            MessageDialog dialog = new MessageDialog();
            dialog.setMessageRes(R.string.prompt_wechat_sub_payment_wait);
            // Retry only dismisses the dialog, because no listener is attached.
            dialog.setNegativeButton(R.string.action_retry_purchase, null);
            dialog.setPositiveButton(R.string.action_payment_completed, new GoToSettingsListener(7));
            dialog.show();
        }
    }

    @Override
    public final boolean handleCommand(String scheme, String cmd, LinkedHashMap extraArgs) {
        if ("cmd".equals(scheme)) {
            if (StringUtils.isEqual(cmd, "/purchase")) {
                HashMap<String, String> params = new HashMap<>();
                // The raw payMethod is logged, including any "/" suffix.
                params.put("PayMethod", (String) extraArgs.get("payMethod"));
                Analytics.instance.logEvent("Click_Purchase", params);

                // Always true, so a purchase command counts as handled even when the method is
                // invalid and never reaches the base handler.
                boolean pay = true;
                ArrayList<PayAdapter> payAdapters = new ArrayList<>();
                // Adapters are matched by name in this order, and the first match wins.
                payAdapters.add(new AppPayAdapter(0));
                payAdapters.add(new BillingPayAdapter());
                payAdapters.add(new AppPayAdapter(1));
                String payMethod = (String) extraArgs.get("payMethod");
                PayAdapter payAdapter = null;
                if (!StringUtils.isEmpty(payMethod)) {
                    // payMethod 可能是 "xxx/yyy" 格式, 只取前半部分
                    String[] ss = payMethod.split("/");
                    // Only an exact two-part value is cut, e.g. "app_wechat/x" becomes
                    // "app_wechat". A value such as "a/b/c" stays whole, matches no adapter and
                    // shows the invalid-method message.
                    if (ss.length == 2) {
                        payMethod = ss[0];
                    }
                    for (PayAdapter adapter : payAdapters) {
                        if (StringUtils.isEqual(payMethod, adapter.name())) {
                            payAdapter = adapter;
                            break;
                        }
                    }
                }
                if (payAdapter != null) {
                    pay = true;
                    boolean isAskWechatResult = StringUtils.isEqual((CharSequence) extraArgs.get("isAskResult"), "1");
                    // Set before pay() starts so the flag is in place when the user comes back
                    // from WeChat. It is only set when the page asked for a result with
                    // isAskResult "1".
                    this.awaitingWechatPay = payAdapter.name().equals("app_wechat") && isAskWechatResult;
                    payAdapter.pay(this.activity, extraArgs);
                } else {
                    MessageDialog.showMessage("Invalid payment method");
                }

                return pay;
            } else if (StringUtils.isEqual(cmd, "/pay")) {
                //
                // extraArgs: result
                //
                String result = (String) extraArgs.get("result");
                // Only "isPaid" (1) and "timeout" (2) are forwarded. Any other result is ignored
                // but still reported as handled.
                if (StringUtils.isEqual(result, "isPaid")) {
                    MainActivity.sendWebPaymentSuccess(this.activity, 1);
                } else if (StringUtils.isEqual(result, "timeout")) {
                    MainActivity.sendWebPaymentSuccess(this.activity, 2);
                }
                return true;
            }
        }
        return super.handleCommand(scheme, cmd, extraArgs);
    }

    /**
     * Back presses are consumed here and do nothing.
     */
    @Override
    public final void onBackPressed() {
    }
}
