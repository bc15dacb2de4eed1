package payment;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.GoogleBillingResultSubmitActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvcore.FVNetClient;

import billing.BillingSetupListener;
import billing.BillingServiceListener;
import billing.PurchaseQueryParams;
import billing.PurchasesListener;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.StringUtils;

/**
 * Singleton that owns the billing client and the cached product list, and is its own listener for
 * purchase updates, setup results, purchase queries and disconnects.
 */
public class GooglePlayBilling extends BillingBase implements PurchasesListener, BillingSetupListener, BillingServiceListener {
    private static GooglePlayBilling instance;

    private b_2 billingClient;
    private List<g_2> productDetails;
    private boolean stopped = false;
    /**
     * Backoff for reconnect attempts. It starts at 1000 ms, doubles after each scheduled attempt
     * and is reset to 1000 ms only after a setup result of 0.
     */
    private long reconnectDelayMs = 1000L;

    private GooglePlayBilling() {
    }

    /**
     * Lazily creates the one shared instance, with a second null check under the class lock.
     */
    public static GooglePlayBilling getInstance() {
        if (instance == null) {
            synchronized (GooglePlayBilling.class) {
                if (instance == null) {
                    instance = new GooglePlayBilling();
                }
            }
        }
        return instance;
    }

    /**
     * Does not open the result screen (notifyResult is false), but any submission uses the AskUser
     * prompt mode.
     */
    private void handlePurchasesSilently(List<Purchase> purchaseList) {
        processPurchases(purchaseList, false, true);
    }

    private void addProductDetails(List<g_2> list) {
        productDetails.addAll(list);
    }

    /**
     * Only code 0 with a non-empty list changes state. Every other code just logs and leaves
     * productDetails as it is.
     */
    private void onProductDetailsResponse(String skuType, e_2 billingResult, List<g_2> list) {
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        String logMsg = "onProductDetailsResponse: " + responseCode + " " + debugMessage;
        switch (responseCode) {
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Logger.w(logMsg);
                break;
            case 0:
                Logger.e(logMsg);
                if (list.isEmpty()) {
                    Logger.w("onProductDetailsResponse: Found empty %s ProductDetails. Check to see if the Products you requested are correctly published in the Google Play Console.", skuType);
                } else {
                    // Appended on the main thread. One request is issued per product type, so the
                    // lists from several responses build up in productDetails.
                    FVApp.postToMainThread(() -> addProductDetails(list));
                }
                break;
            case 1:
                Logger.i(logMsg);
                break;
            default:
                Logger.e("onProductDetailsResponse what a terrible failure: " + responseCode + " " + debugMessage);
        }
    }

    private void reconnect() {
        this.billingClient.g(this);
    }

    /**
     * Purchases that pass the filter are either counted as this app's own or batched into one JSON
     * submission. Nothing happens unless the user is logged in.
     */
    private void processPurchases(List<Purchase> purchaseList, boolean notifyResult, boolean askUser) {
        if (!FVNetClient.mResponseApiLoginSync.isLoggedIn()) {
            Logger.e("processPurchaseList not logged in.");
            return;
        }
        boolean containsOurPackage = false;
        if (purchaseList != null && !purchaseList.isEmpty()) {
            JSONArray priceJsonList = new JSONArray();
            for (Purchase purchase : purchaseList) {
                if (purchase.d() == 1 && !purchase.g()) {
                    a_2 accountIdentifiers = purchase.a();
                    // A matching purchase is not submitted; it only marks containsOurPackage. All
                    // other filtered purchases go into priceJsonList. One whose JSON fails to
                    // build is dropped without a log.
                    if (StringUtils.equals2(purchase.c(), FVApp.appContext.getPackageName()) && accountIdentifiers != null && StringUtils.isNotEmpty(accountIdentifiers.a())) {
                        containsOurPackage = true;
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("OriginalJson", purchase.b());
                            jsonObject.put("Signature", purchase.f());
                            jsonObject.put("PurchaseToken", purchase.e());
                            priceJsonList.put(jsonObject);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
            if (notifyResult && containsOurPackage) {
                MainActivity.launchPaymentResult(FVApp.instance, getPayMethodName(), PayResult.Success);
            }
            // The analytics event and the submission happen once per call, not once per purchase.
            if (priceJsonList.length() > 0) {
                Map<String, String> map = new HashMap<>();
                map.put("PayMethod", "googleplay_billing");
                Analytics.instance.logEvent("Event_PurchasePaid", map);
                GoogleBillingResultSubmitActivity.submitWithPromptMode(FVApp.appContext, getPayMethodName(), priceJsonList.toString(),
                        askUser ? GoogleBillingResultSubmitActivity.PromptMode.AskUser : GoogleBillingResultSubmitActivity.PromptMode.Silent);
            }
        } else {
            Logger.e("Empty purchase list.");
        }
    }

    /**
     * The list is cleared first, so isProductsReady stays false until the first non-empty response
     * is posted. Types with a null or empty id list send no request.
     */
    private void queryProductDetails() {
        if (this.productDetails == null) {
            this.productDetails = new ArrayList<>();
        } else {
            this.productDetails.clear();
        }
        for (Map.Entry<String, List<String>> entry : FVNetClient.mResponseApiLoginSync.productIdsByType.entrySet()) {
            final String productType = entry.getKey();
            List<String> productList = entry.getValue();
            if (productList == null || productList.isEmpty()) {
                Logger.e("querySkuDetailsAsync: %s productList is empty, continue", productType);
            } else {
                h_2 params = h_2.a()
                        .b(productList)
                        .a();
                this.billingClient.e(params, (billingResult, list) -> onProductDetailsResponse(productType, billingResult, list));
            }
        }
    }

    /**
     * Only "subs" purchases are queried. The result arrives in onQueryPurchasesResponse because
     * this object is passed as the listener.
     */
    private void queryPurchases() {
        Logger.e("Query purchases...");
        PurchaseQueryParams queryPurchasesParams = PurchaseQueryParams.newBuilder()
                .setProductType("subs")
                .build();
        this.billingClient.f(queryPurchasesParams, this);
    }

    /**
     * Does nothing after destroy() has set stopped.
     */
    private void scheduleReconnect() {
        if (this.stopped) {
            return;
        }
        try {
            FVApp.mainHandler.postDelayed(() -> reconnect(), this.reconnectDelayMs);
            // The delays run 1 s, 2 s, 4 s … 512 s. After that the doubling would give 1,024,000
            // ms, so every later delay is capped at 900,000 ms (15 min).
            this.reconnectDelayMs = Math.min(this.reconnectDelayMs * 2L, TimeUnit.MINUTES.toMillis(15L));
        } catch (IllegalStateException ex) {
            scheduleReconnect();
        }
    }

    /**
     * Code 0 with a list and code 7 return early. Every other path, including user cancel and a
     * null list, ends on the Failure screen.
     */
    @Override
    public void onPurchasesUpdated(e_2 billingResult, List purchaseList) {
        int responseCode = billingResult.b();
        switch (responseCode) {
            case 0:
                if (purchaseList != null) {
                    processPurchases(purchaseList, true, false);
                    return;
                } else {
                    Logger.e("Null Purchase List Returned from OK response!");
                    break;
                }
            case 1:
                Logger.e("onPurchasesUpdated: User canceled the purchase");
                break;
            case 5:
                Logger.w("onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
            case 7:
                Logger.e("onPurchasesUpdated: The user already owns this item");
                // Re-reads owned subscriptions so they still get submitted, then shows None
                // instead of Failure.
                queryPurchases();
                MainActivity.launchPaymentResult(FVApp.instance, getPayMethodName(), PayResult.None);
                return;
            default:
                Logger.e("BillingResult [" + billingResult.b() + "]: " + billingResult.a());
                break;
        }
        MainActivity.launchPaymentResult(FVApp.instance, getPayMethodName(), PayResult.Failure);
    }

    /**
     * Success resets the backoff and reloads products and purchases. Any other code retries
     * through scheduleReconnect.
     */
    @Override
    public void onBillingSetupFinished(e_2 billingResult) {
        int responseCode = billingResult.b();
        Logger.e("onBillingSetupFinished: " + responseCode + " " + billingResult.a());
        if (responseCode == 0) {
            this.reconnectDelayMs = 1000L;
            refreshBilling();
            return;
        }
        scheduleReconnect();
    }

    @Override
    public void onQueryPurchasesResponse(e_2 billingResult, List purchaseList) {
        if (billingResult.b() == 0) {
            FVApp.postToMainThread(() -> handlePurchasesSilently(purchaseList));
            return;
        }
        Logger.w("Problem getting purchases: " + billingResult.a());
    }

    @Override
    public void onBillingServiceDisconnected() {
        scheduleReconnect();
    }

    /**
     * Sets stopped so later scheduleReconnect calls do nothing. connect() clears it again.
     */
    public void destroy() {
        this.stopped = true;
        if (isConnected()) {
            this.billingClient.a();
        }
    }

    /**
     * Returns "" when products are not ready or no entry could be built. Otherwise returns a
     * "billingProducts=" prefix followed by a JSON array.
     */
    public String getBillingProductsJson() {
        if (!isProductsReady()) {
            return "";
        }
        com.google.gson.g_2 productArray = new com.google.gson.g_2();
        for (g_2 details : this.productDetails) {
            String skuType = details.c();
            if (StringUtils.equals2(details.c(), "subs")) {
                List<g_2.e_2> offers = details.d();
                if (offers == null) {
                    continue;
                }
                for (g_2.e_2 offer : offers) {
                    List<g_2.c> phaseList = offer.d().a();
                    if (phaseList.isEmpty()) {
                        continue;
                    }
                    // Only the first pricing phase of each offer is reported. Offers with no
                    // phases are skipped.
                    g_2.c pricingPhase = phaseList.get(0);
                    String currencyCode = pricingPhase.b();

                    com.google.gson.k detailNode = new com.google.gson.k();
                    detailNode.t("productId", details.b());
                    detailNode.t("type", skuType);
                    detailNode.t("basePlanId", offer.a());
                    detailNode.s("priceMicros", pricingPhase.a());
                    detailNode.t("currencyCode", currencyCode);
                    // Currency.getInstance throws IllegalArgumentException for a code it does not
                    // recognise.
                    detailNode.t("currencySymbol", CommonUtils.urlEncode(Currency.getInstance(currencyCode).getSymbol()));
                    productArray.r(detailNode);
                }
            } else if (StringUtils.equals2(details.c(), "inapp")) {
                g_2.b_2 oneTimePrice = details.a();
                if (oneTimePrice == null) {
                    continue;
                }
                String currencyCode = oneTimePrice.b();

                com.google.gson.k detailNode = new com.google.gson.k();
                detailNode.t("productId", details.b());
                detailNode.t("type", skuType);
                detailNode.s("priceMicros", oneTimePrice.a());
                detailNode.t("currencyCode", currencyCode);
                detailNode.t("currencySymbol", CommonUtils.urlEncode(Currency.getInstance(currencyCode).getSymbol()));
                productArray.r(detailNode);
            }
        }

        if (!productArray.isEmpty()) {
            return "billingProducts=" + new com.google.gson.f_2().c().b().k(productArray);
        } else {
            return "";
        }
    }

    /**
     * Returns early if already connected. Otherwise it builds a fresh client that replaces any
     * earlier one.
     */
    public void connect() {
        this.stopped = false;
        if (isConnected()) {
            return;
        }
        b_2 client = b_2.d(FVApp.instance)
                .d(this)
                .b()
                .a();
        this.billingClient = client;
        try {
            client.g(this);
        } catch (IllegalStateException ex) {
            scheduleReconnect();
        }
    }

    /**
     * Requires a connected client and at least one cached product.
     */
    public boolean isProductsReady() {
        return isConnected() && !this.productDetails.isEmpty();
    }

    /**
     * False until connect() has created a client.
     */
    public boolean isConnected() {
        return this.billingClient != null && this.billingClient.b();
    }

    /**
     * Each failure shows a dialog and returns without opening the result screen. A zero launch
     * code shows nothing here either.
     */
    public void launchPurchaseFlow(Activity activity, Map payMap) {
        if (!isProductsReady()) {
            MessageDialog.createWithOk("Billing failed: Billing client not ready");
            return;
        }
        String sku = (String) payMap.get("sku");
        String basePlanId = (String) payMap.get("basePlanId");
        String offerId = (String) payMap.get("offerId");
        String tokenId = (String) payMap.get("userName");
        String tradeNumber = (String) payMap.get("tradeNumber");

        if (StringUtils.isEmpty(sku) || StringUtils.isEmpty(tokenId)) {
            MessageDialog.createWithOk("Billing failed: Product empty");
            return;
        }
        // No break, so if the list holds the same sku twice, the last one wins.
        g_2 productDetails = null;
        if (this.productDetails != null) {
            for (g_2 detail : this.productDetails) {
                if (StringUtils.equals2(detail.b(), sku)) {
                    productDetails = detail;
                }
            }
        }
        if (productDetails == null) {
            MessageDialog.createWithOk("Billing failed: ProductDetails not found for: " + sku);
            return;
        }
        List<d_2.b_2> productDetailsParamsList = new ArrayList<>();
        try {
            d_2.b_2.a_2 skuDetailsParamBuilder = d_2.b_2.a().c(productDetails);
            if (StringUtils.equals2(productDetails.c(), "subs")) {
                List<g_2.e_2> offerDetailsList = productDetails.d();
                if (offerDetailsList == null) {
                    MessageDialog.createWithOk("Billing failed: SubscriptionOfferDetails not found for: " + sku);
                    return;
                }
                String offerToken = null;
                for (g_2.e_2 offerDetail : offerDetailsList) {
                    // A subscription needs an offer whose basePlanId and offerId both match the
                    // pay map.
                    if (StringUtils.equals2(offerDetail.a(), basePlanId) && StringUtils.equals2(offerDetail.b(), offerId)) {
                        offerToken = offerDetail.c();
                        break;
                    }
                }
                if (offerToken == null) {
                    MessageDialog.createWithOk("Billing failed: subscription offer details error");
                    return;
                }
                skuDetailsParamBuilder.b(offerToken);
            }
            productDetailsParamsList.add(skuDetailsParamBuilder.a());
            d_2.a_2 purchaseBuilder = d_2.a()
                    .d(productDetailsParamsList)
                    .b(tokenId);
            // tradeNumber is optional and only set when non-empty.
            if (StringUtils.isNotEmpty(tradeNumber)) {
                purchaseBuilder.c(tradeNumber);
            }
            d_2 purchaseParams = purchaseBuilder.a();
            e_2 billingResult = this.billingClient.c(activity, purchaseParams);
            if (billingResult.b() != 0) {
                MessageDialog.createWithOk("Billing failed: + " + billingResult.a());
            }
        } catch (Exception ex) {
            MessageDialog.createWithOk("Billing failed: " + ex.getMessage());
        }
    }

    /**
     * Must match GooglePlayHandler.name() and the PayMethod analytics value.
     */
    String getPayMethodName() {
        return "googleplay_billing";
    }

    public void refreshBilling() {
        if (isConnected()) {
            queryProductDetails();
            queryPurchases();
        }
    }
}
