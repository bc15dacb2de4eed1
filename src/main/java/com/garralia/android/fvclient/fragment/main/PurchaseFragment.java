/*
 * Builds the purchase web page and carries out the payment commands that page sends. onCreateView
 * appends the app's URL parameters to the purchase URL; when Google Play billing products are
 * loaded it also adds a ready flag and posts a JSON array of priced products as
 * "billingProducts=...". From the page, "cmd:/purchase" picks a PayHandler by name and starts
 * payment, and "cmd:/pay" passes a paid or timeout result to MainActivity. handleCommand sets
 * awaitingWechatPay, and onResume reads it: when the user returns, the page reloads and a dialog
 * asks whether the WeChat payment finished.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.ProductDetails;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.config.AppConfig;
import app.util.CommonUtils;
import app.util.StringUtils;
import payment.AlipayHandler;
import payment.GooglePlayBilling;
import payment.GooglePlayHandler;
import payment.PayHandler;
import payment.WeChatPayHandler;
import unnamed.Analytics;
import unnamed.GoToSettingsListener;
import unnamed.MessageDialog;

public class PurchaseFragment extends BaseMainWebFragment {
    /**
     * Set by handleCommand only when the chosen handler is "app_wechat" and the page sent
     * isAskResult=1; onResume clears it on first use, so the wait dialog appears once per such
     * payment.
     */
    public boolean awaitingWechatPay;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The billing flag below is appended after the app-wide URL parameters, so it always
        // follows them in the query.
        this.pageUrl = FVApp.instance.addUrlParams(AppConfig.purchaseUrl);
        if (GooglePlayBilling.getInstance().isProductsReady()) {
            this.pageUrl = CommonUtils.appendQuery(this.pageUrl, "_billing_setup_complete=1");
        }
        title = getString(R.string.text_purchase);
        // Stays empty when billing products are not ready or when no product yields an entry, so
        // no product data is posted then.
        this.postData = "";

        // billing products
        final GooglePlayBilling billing = GooglePlayBilling.getInstance();
        if (billing.isProductsReady()) {
            final JsonArray jsonProducts = new JsonArray();
            for (final ProductDetails product : billing.productDetails) {
                final String type = product.getProductType();
                final String skuId = product.getProductId();
                // A subscription yields one JSON entry per base plan, each carrying its
                // basePlanId; one-time products yield one entry without a basePlanId; any other
                // type is skipped.
                if (StringUtils.isEqual(type, "subs")) {
                    if (product.getSubscriptionOfferDetails() == null) {
                        continue;
                    }
                    for (ProductDetails.SubscriptionOfferDetails basePlan : product.getSubscriptionOfferDetails()) {
                        List<ProductDetails.PricingPhase> pricingPhases = basePlan.getPricingPhases().getPricingPhaseList();
                        // Plans with no pricing phases are skipped; only the first phase is read,
                        // so for a plan that opens with an introductory phase the page sees that
                        // phase's price.
                        if (pricingPhases.isEmpty()) {
                            continue;
                        }
                        ProductDetails.PricingPhase firstPhase = pricingPhases.get(0);
                        String currencyCode = firstPhase.getPriceCurrencyCode();
                        JsonObject jsonProduct = new JsonObject();
                        jsonProduct.addProperty("productId", skuId);
                        jsonProduct.addProperty("type", type);
                        jsonProduct.addProperty("basePlanId", basePlan.getBasePlanId());
                        // Play reports prices in millionths of the currency unit, e.g. 4.99
                        // arrives as 4990000, and the page receives it unchanged.
                        jsonProduct.add("priceMicros", new JsonPrimitive(firstPhase.getPriceAmountMicros()));
                        jsonProduct.addProperty("currencyCode", currencyCode);
                        // The symbol comes from the ISO code and the default locale, then is
                        // URL-encoded so it survives inside the form-style postData, e.g. "€"
                        // becomes "%E2%82%AC".
                        String currencySymbol = java.util.Currency.getInstance(currencyCode).getSymbol();
                        try {
                            // If the encoding throws, the exception is ignored and the unencoded
                            // symbol is kept.
                            currencySymbol = URLEncoder.encode(currencySymbol, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        jsonProduct.addProperty("currencySymbol", currencySymbol);
                        jsonProducts.add(jsonProduct);
                    }
                } else if (StringUtils.isEqual(type, "inapp")) {
                    // One-time products without offer details are skipped and have no price to
                    // report.
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = product.getOneTimePurchaseOfferDetails();
                    if (offerDetails == null) {
                        continue;
                    }
                    String currencyCode = offerDetails.getPriceCurrencyCode();
                    JsonObject jsonProduct = new JsonObject();
                    jsonProduct.addProperty("productId", skuId);
                    jsonProduct.addProperty("type", type);
                    jsonProduct.add("priceMicros", new JsonPrimitive(offerDetails.getPriceAmountMicros()));
                    jsonProduct.addProperty("currencyCode", currencyCode);
                    String currencySymbol = java.util.Currency.getInstance(currencyCode).getSymbol();
                    try {
                        currencySymbol = URLEncoder.encode(currencySymbol, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    jsonProduct.addProperty("currencySymbol", currencySymbol);
                    jsonProducts.add(jsonProduct);
                }
            }
            // An empty array leaves postData as "" rather than posting "billingProducts=[]".
            if (!jsonProducts.isEmpty()) {
                // serialize products to JSON
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                this.postData = "billingProducts=".concat(gson.toJson(jsonProducts));
            }
        }
        this.homeAsUpEnabled = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag is cleared first so later resumes don't repeat the prompt. The page reloads
        // from pageUrl, then "retry" just closes the dialog (null listener) and "payment
        // completed" goes to GoToSettingsListener(7).
        if (this.awaitingWechatPay) {
            this.awaitingWechatPay = false;
            this.webViewLayout.loadInitialUrl(this.pageUrl);
            MessageDialog dialog = new MessageDialog();
            dialog.setMessageRes(R.string.prompt_wechat_sub_payment_wait);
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
                params.put("PayMethod", (String) extraArgs.get("payMethod"));
                // The analytics event records the raw payMethod, before any "/" suffix is removed
                // below.
                Analytics.instance.logEvent("Click_Purchase", params);

                // New handlers are created for each command; the first one whose name() equals
                // payMethod is used.
                ArrayList<PayHandler> payAdapters = new ArrayList<>();
                payAdapters.add(new AlipayHandler());
                payAdapters.add(new GooglePlayHandler());
                payAdapters.add(new WeChatPayHandler());
                String payMethod = (String) extraArgs.get("payMethod");
                PayHandler payAdapter = null;
                if (!StringUtils.isEmpty(payMethod)) {
                    // payMethod 可能是 "xxx/yyy" 格式, 只取前半部分
                    String[] parts = payMethod.split("/");
                    if (parts.length == 2) {
                        payMethod = parts[0];
                    }
                    for (PayHandler adapter : payAdapters) {
                        if (StringUtils.isEqual(payMethod, adapter.name())) {
                            payAdapter = adapter;
                            break;
                        }
                    }
                }
                if (payAdapter != null) {
                    boolean isAskWechatResult = StringUtils.isEqual((CharSequence) extraArgs.get("isAskResult"), "1");
                    // Assigned on every valid purchase command, so choosing another method clears
                    // a flag left by an earlier WeChat attempt.
                    this.awaitingWechatPay = payAdapter.name().equals("app_wechat") && isAskWechatResult;
                    payAdapter.pay(this.mainActivity, extraArgs);
                } else {
                    MessageDialog.showMessage("Invalid payment method");
                }

                // Returns true even for an invalid method, so the command is never passed on to
                // the base class.
                return true;
            } else if (StringUtils.isEqual(cmd, "/pay")) {
                //
                // extraArgs: result
                //
                String result = (String) extraArgs.get("result");
                // "isPaid" is sent as 1 and "timeout" as 2; any other result is ignored but still
                // consumed.
                if (StringUtils.isEqual(result, "isPaid")) {
                    MainActivity.sendWebPaymentSuccess(this.mainActivity, 1);
                } else if (StringUtils.isEqual(result, "timeout")) {
                    MainActivity.sendWebPaymentSuccess(this.mainActivity, 2);
                }
                return true;
            }
        }
        // Other schemes and commands fall through to the base class handler.
        return super.handleCommand(scheme, cmd, extraArgs);
    }

    /**
     * The empty body means a back press does nothing while this fragment handles it.
     */
    @Override
    public final void onBackPressed() {
    }
}
