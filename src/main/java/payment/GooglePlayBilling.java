/*
 * Keeps one shared Google Play BillingClient connection, loads product details and open purchases,
 * starts purchase flows, and forwards purchases to the server-submit screen. connect builds the
 * client and registers this object as both the purchase listener and the connection listener. A
 * successful setup resets the backoff and calls refreshBilling, which queries product details for
 * each type in the login response and also queries subscription purchases. Disconnects and failed
 * setups retry with a doubling delay. productDetails is filled on the main thread and read by
 * getBillingProductsJson and launchPurchaseFlow, both of which first check isProductsReady.
 */
package payment;

import android.app.Activity;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.GoogleBillingResultSubmitActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvcore.FVNetClient;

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

public class GooglePlayBilling implements PurchasesUpdatedListener, PurchasesResponseListener, BillingClientStateListener {
    /**
     * Created lazily by getInstance and shared by all callers, so the connection and
     * productDetails persist across screens.
     */
    private static GooglePlayBilling instance;

    private BillingClient billingClient;
    /**
     * Created or cleared by each queryProductDetails call. Entries are added later, on the main
     * thread, as each product type's query answers, so the list can be partly filled for a while.
     */
    public List<ProductDetails> productDetails;
    /**
     * Set by destroy and cleared by connect; while it is true, scheduleReconnect posts nothing
     * new.
     */
    private boolean stopped = false;
    /**
     * Reconnect backoff: starts at 1 s, doubles after each posted retry up to 15 minutes, and
     * returns to 1 s after a successful setup.
     */
    private long reconnectDelayMs = 1000L;

    private GooglePlayBilling() {
    }

    public static GooglePlayBilling getInstance() {
        // The class lock is taken only while instance is still null, so later calls return without
        // locking.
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
     * Does not open the result screen (notifyResult is false).
     */
    private void handlePurchasesSilently(List<Purchase> purchaseList) {
        // Used for purchases found by queryPurchases. The purchase-flow callback passes
        // notifyResult true instead.
        processPurchases(purchaseList, false, true);
    }

    private void addProductDetails(List<ProductDetails> list) {
        // Runs on the main thread through onProductDetailsResponse, so results from several
        // product types accumulate in one list.
        productDetails.addAll(list);
    }

    /**
     * Handles the answer to one product type's query. Only an OK answer with a non-empty list
     * changes state; every other outcome is only logged.
     */
    private void onProductDetailsResponse(String skuType, BillingResult billingResult, List<ProductDetails> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String logMsg = "onProductDetailsResponse: " + responseCode + " " + debugMessage;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Logger.warn(logMsg);
                break;
            case BillingClient.BillingResponseCode.OK:
                Logger.error(logMsg);
                if (list.isEmpty()) {
                    Logger.warn("onProductDetailsResponse: Found empty %s ProductDetails. Check to see if the Products you requested are correctly published in the Google Play Console.", skuType);
                } else {
                    // Posts the add to the main thread instead of changing productDetails on the
                    // thread that delivered the callback.
                    FVApp.runOnMainThread(() -> addProductDetails(list));
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.info(logMsg);
                break;
            default:
                Logger.error("onProductDetailsResponse what a terrible failure: " + responseCode + " " + debugMessage);
        }
    }

    private void reconnect() {
        // Reuses the current client; its answer comes back to onBillingSetupFinished or
        // onBillingServiceDisconnected.
        this.billingClient.startConnection(this);
    }

    /**
     * Keeps only purchases that are PURCHASED and not yet acknowledged, and sends them to
     * GoogleBillingResultSubmitActivity as one JSON array string. notifyResult is true only from
     * the purchase-flow callback. Nothing happens without a valid login.
     */
    private void processPurchases(List<Purchase> purchaseList, boolean notifyResult, boolean askUser) {
        if (!FVNetClient.mResponseApiLoginSync.isAuthOk()) {
            Logger.error("processPurchaseList not logged in.");
            return;
        }
        boolean containsOurPackage = false;
        if (purchaseList != null && !purchaseList.isEmpty()) {
            JSONArray purchaseJsonList = new JSONArray();
            for (Purchase purchase : purchaseList) {
                // Pending and already acknowledged purchases are skipped, so a repeated query does
                // not resubmit acknowledged ones.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    // A matching purchase is not submitted; it only marks containsOurPackage. All
                    // other filtered purchases go into purchaseJsonList. One whose JSON fails to
                    // build is dropped without a log.
                    if (StringUtils.equals2(purchase.getPackageName(), FVApp.appContext.getPackageName()) && accountIdentifiers != null && StringUtils.isNotEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                        containsOurPackage = true;
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("OriginalJson", purchase.getOriginalJson());
                            jsonObject.put("Signature", purchase.getSignature());
                            jsonObject.put("PurchaseToken", purchase.getPurchaseToken());
                            purchaseJsonList.put(jsonObject);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
            // Example: a flow returns one unacknowledged purchase of this package that carries an
            // account id. It sets containsOurPackage, so the Success screen opens, and with
            // purchaseJsonList empty nothing is submitted.
            if (notifyResult && containsOurPackage) {
                MainActivity.launchPaymentResult(FVApp.instance, getPayMethodName(), PayResult.Success);
            }
            // One analytics event and one submit screen per call, however many purchases the array
            // holds.
            if (purchaseJsonList.length() > 0) {
                Map<String, String> map = new HashMap<>();
                map.put("PayMethod", "googleplay_billing");
                Analytics.instance.logEvent("Event_PurchasePaid", map);
                GoogleBillingResultSubmitActivity.start(FVApp.appContext, purchaseJsonList.toString());
            }
        } else {
            Logger.error("Empty purchase list.");
        }
    }

    private void queryProductDetails() {
        // The first call creates the list; later calls empty it so that a refresh does not
        // duplicate entries.
        if (this.productDetails == null) {
            this.productDetails = new ArrayList<>();
        } else {
            this.productDetails.clear();
        }
        // One asynchronous query per product type key in the login response. Each callback
        // captures its own productType for logging.
        for (Map.Entry<String, List<QueryProductDetailsParams.Product>> entry : FVNetClient.mResponseApiLoginSync.billingProducts.entrySet()) {
            final String productType = entry.getKey();
            List<QueryProductDetailsParams.Product> productList = entry.getValue();
            // A null or empty product list for a type is logged and skipped rather than sent to
            // the library.
            if (productList == null || productList.isEmpty()) {
                Logger.error("querySkuDetailsAsync: %s productList is empty, continue", productType);
            } else {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                this.billingClient.queryProductDetailsAsync(params, (billingResult, list) -> onProductDetailsResponse(productType, billingResult, list));
            }
        }
    }

    private void queryPurchases() {
        Logger.error("Query purchases...");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType("subs")
                .build();
        // The answer arrives in onQueryPurchasesResponse on this object.
        this.billingClient.queryPurchasesAsync(queryPurchasesParams, this);
    }

    private void scheduleReconnect() {
        // After destroy, no retry is scheduled.
        if (this.stopped) {
            return;
        }
        try {
            // Example: successive delays are 1 s, 2 s, 4 s and so on up to 512 s, then min(1024 s,
            // 900 s) caps every later retry at 15 minutes.
            FVApp.mainHandler.postDelayed(() -> reconnect(), this.reconnectDelayMs);
            this.reconnectDelayMs = Math.min(this.reconnectDelayMs * 2L, TimeUnit.MINUTES.toMillis(15L));
        } catch (IllegalStateException ex) {
            scheduleReconnect();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchaseList) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchaseList != null) {
                    processPurchases(purchaseList, true, false);
                    return;
                } else {
                    Logger.error("Null Purchase List Returned from OK response!");
                    break;
                }
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.error("onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Logger.warn("onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logger.error("onPurchasesUpdated: The user already owns this item");
                // Re-reads existing subscription purchases so that an owned but unacknowledged one
                // goes through the silent submit path.
                queryPurchases();
                MainActivity.launchPaymentResult(FVApp.instance, getPayMethodName(), PayResult.None);
                return;
            default:
                Logger.error("BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
                break;
        }
        MainActivity.launchPaymentResult(FVApp.instance, getPayMethodName(), PayResult.Failure);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Logger.error("onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // A successful setup resets the backoff, so the next disconnect retries after 1 s.
            this.reconnectDelayMs = 1000L;
            refreshBilling();
            return;
        }
        // Any setup result other than OK retries with the current backoff delay.
        scheduleReconnect();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Moves processing to the main thread. notifyResult is false on this path, so no
            // result screen opens.
            FVApp.runOnMainThread(() -> handlePurchasesSilently(purchaseList));
            return;
        }
        Logger.warn("Problem getting purchases: " + billingResult.getDebugMessage());
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Called when the library drops the connection; retries unless destroy has run.
        scheduleReconnect();
    }

    public void destroy() {
        // Set before ending the connection, so a later disconnect callback schedules no retry.
        this.stopped = true;
        if (isConnected()) {
            this.billingClient.endConnection();
        }
    }

    /**
     * Builds a form-style "billingProducts=<json array>" string, or returns "" when products are
     * not ready or none are usable. A subscription gives one entry per offer, using that offer's
     * first pricing phase. A one-time product gives one entry. Other product types are skipped.
     */
    public String getBillingProductsJson() {
        if (!isProductsReady()) {
            return "";
        }
        com.google.gson.JsonArray productArray = new com.google.gson.JsonArray();
        for (ProductDetails details : this.productDetails) {
            String skuType = details.getProductType();
            if (StringUtils.equals2(details.getProductType(), "subs")) {
                List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                if (offers == null) {
                    continue;
                }
                for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                    List<ProductDetails.PricingPhase> phaseList = offer.getPricingPhases().getPricingPhaseList();
                    if (phaseList.isEmpty()) {
                        continue;
                    }
                    // Only the first pricing phase is reported; the prices of later phases are not
                    // included.
                    ProductDetails.PricingPhase pricingPhase = phaseList.get(0);
                    String currencyCode = pricingPhase.getPriceCurrencyCode();

                    com.google.gson.JsonObject detailNode = new com.google.gson.JsonObject();
                    detailNode.addProperty("productId", details.getProductId());
                    detailNode.addProperty("type", skuType);
                    detailNode.addProperty("basePlanId", offer.getBasePlanId());
                    // Prices are in micros, for example 4990000 for 4.99 in the given currency.
                    detailNode.addProperty("priceMicros", pricingPhase.getPriceAmountMicros());
                    detailNode.addProperty("currencyCode", currencyCode);
                    // The symbol comes from java.util.Currency for the currency code and is
                    // URL-encoded before it goes into the JSON.
                    detailNode.addProperty("currencySymbol", CommonUtils.urlEncode(Currency.getInstance(currencyCode).getSymbol()));
                    productArray.add(detailNode);
                }
            } else if (StringUtils.equals2(details.getProductType(), "inapp")) {
                ProductDetails.OneTimePurchaseOfferDetails oneTimePrice = details.getOneTimePurchaseOfferDetails();
                if (oneTimePrice == null) {
                    continue;
                }
                String currencyCode = oneTimePrice.getPriceCurrencyCode();

                com.google.gson.JsonObject detailNode = new com.google.gson.JsonObject();
                detailNode.addProperty("productId", details.getProductId());
                detailNode.addProperty("type", skuType);
                detailNode.addProperty("priceMicros", oneTimePrice.getPriceAmountMicros());
                detailNode.addProperty("currencyCode", currencyCode);
                detailNode.addProperty("currencySymbol", CommonUtils.urlEncode(Currency.getInstance(currencyCode).getSymbol()));
                productArray.add(detailNode);
            }
        }

        if (!productArray.isEmpty()) {
            // HTML escaping is turned off so that characters such as = or & in values stay literal
            // in the JSON text.
            return "billingProducts=" + new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(productArray);
        } else {
            return "";
        }
    }

    public void connect() {
        // Clearing stopped re-enables reconnects, even when the client is already connected.
        this.stopped = false;
        if (isConnected()) {
            return;
        }
        // A new client is built whenever the current one is absent or not ready. This object
        // receives both purchase updates and connection events.
        BillingClient client = BillingClient.newBuilder(FVApp.instance)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        this.billingClient = client;
        try {
            client.startConnection(this);
        } catch (IllegalStateException ex) {
            // If startConnection throws IllegalStateException, the backoff retry takes over.
            scheduleReconnect();
        }
    }

    public boolean isProductsReady() {
        // Callers need both a ready client and at least one loaded product.
        return isConnected() && !this.productDetails.isEmpty();
    }

    public boolean isConnected() {
        return this.billingClient != null && this.billingClient.isReady();
    }

    public void launchPurchaseFlow(Activity activity, Map payMap) {
        if (!isProductsReady()) {
            MessageDialog.createWithOk("Billing failed: Billing client not ready");
            return;
        }
        String sku = (String) payMap.get("sku");
        String basePlanId = (String) payMap.get("basePlanId");
        String offerId = (String) payMap.get("offerId");
        String userName = (String) payMap.get("userName");
        String tradeNumber = (String) payMap.get("tradeNumber");

        if (StringUtils.isEmpty(sku) || StringUtils.isEmpty(userName)) {
            MessageDialog.createWithOk("Billing failed: Product empty");
            return;
        }
        ProductDetails productDetails = null;
        if (this.productDetails != null) {
            // There is no break, so if two entries share a product id the last one wins.
            for (ProductDetails detail : this.productDetails) {
                if (StringUtils.equals2(detail.getProductId(), sku)) {
                    productDetails = detail;
                }
            }
        }
        if (productDetails == null) {
            MessageDialog.createWithOk("Billing failed: ProductDetails not found for: " + sku);
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        try {
            BillingFlowParams.ProductDetailsParams.Builder skuDetailsParamBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
            if (StringUtils.equals2(productDetails.getProductType(), "subs")) {
                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                if (offerDetailsList == null) {
                    MessageDialog.createWithOk("Billing failed: SubscriptionOfferDetails not found for: " + sku);
                    return;
                }
                String offerToken = null;
                for (ProductDetails.SubscriptionOfferDetails offerDetail : offerDetailsList) {
                    // Both ids must match; the first offer that matches supplies the token.
                    if (StringUtils.equals2(offerDetail.getBasePlanId(), basePlanId) && StringUtils.equals2(offerDetail.getOfferId(), offerId)) {
                        offerToken = offerDetail.getOfferToken();
                        break;
                    }
                }
                if (offerToken == null) {
                    MessageDialog.createWithOk("Billing failed: subscription offer details error");
                    return;
                }
                skuDetailsParamBuilder.setOfferToken(offerToken);
            }
            productDetailsParamsList.add(skuDetailsParamBuilder.build());
            BillingFlowParams.Builder purchaseBuilder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(userName);
            if (StringUtils.isNotEmpty(tradeNumber)) {
                purchaseBuilder.setObfuscatedProfileId(tradeNumber);
            }
            BillingFlowParams purchaseParams = purchaseBuilder.build();
            // The purchase outcome itself arrives later in onPurchasesUpdated; this result only
            // tells whether the flow could start.
            BillingResult billingResult = this.billingClient.launchBillingFlow(activity, purchaseParams);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                MessageDialog.createWithOk("Billing failed: + " + billingResult.getDebugMessage());
            }
        } catch (Exception ex) {
            // Any exception from the builders or the launch is shown as a dialog instead of being
            // thrown to the caller.
            MessageDialog.createWithOk("Billing failed: " + ex.getMessage());
        }
    }

    String getPayMethodName() {
        return "googleplay_billing";
    }

    public void refreshBilling() {
        // Does nothing while disconnected; onBillingSetupFinished calls it again once setup
        // succeeds.
        if (isConnected()) {
            queryProductDetails();
            queryPurchases();
        }
    }
}
