/*
 * Runs one-time in-app purchases through the Play Billing library and reports each outcome to the
 * game's script layer through SDKTools calls on xx.sdkCommon callbacks. init must run first: it
 * stores the activity, builds the shared static billingClient with a purchase listener, and starts
 * the connection. payWithSku, querySkuDetails and onDestroy all dereference billingClient. When
 * setup succeeds, owned purchases are queried and passed to processPurchases, which consumes each
 * purchased item and then reports it as paid. payWithSku only launches the purchase screen; the
 * purchase itself arrives later through the listener set in init.
 */
package com.quanoria.game.sdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quanoria.game.AppActivity;
import com.quanoria.game.sdk.bridge.SDKTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {

    private static final String TAG = "GooglePay";

    /**
     * Created once in init and shared by every static method; its listener receives the results of
     * purchase flows launched by payWithSku.
     */
    private static BillingClient billingClient;
    /**
     * Holds the activity given to init; launchBillingFlow needs it to show the purchase screen.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppActivity sActivity;

    /**
     * Consumes the purchase by its token so the same product can be bought again, then reports it.
     * The listener calls onPaySuccess whatever the consume response code is; the code only chooses
     * which log line is written.
     */
    private static void consumePurchase(Purchase purchase){
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = builder.build();

        ConsumeResponseListener listener = (result, msg) -> {
            Log.i(TAG, "onConsumeResponse, code=" + result.getResponseCode());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "onConsumeResponse, code=0, success");
            }
            else {
                Log.i(TAG, "onConsumeResponse, getDebugMessage=" +  result.getDebugMessage() + ", error");
            }
            onPaySuccess(purchase);
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    public static void init(Context context){
        // The cast throws ClassCastException when context is not an AppActivity.
        sActivity = (AppActivity) context;
        PurchasesUpdatedListener purchasesUpdatedListener = (result, purchases) -> {
            int responseCode = result.getResponseCode();
            String debugMessage = result.getDebugMessage();
            Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);

            // Only an OK result with at least one purchase is processed. A cancel, an error, or OK
            // with a null or empty list all go to onPayError with an empty prepayId, because no
            // prepay id is available in this listener.
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                processPurchases(purchases);
            } else {
                onPayError(responseCode, debugMessage, "");
            }
        };

        Log.d(TAG, "BillingClient start init");
        // enablePendingPurchases allows purchases to arrive in the PENDING state; processPurchases
        // logs those and does not consume them.
        billingClient = BillingClient.newBuilder(sActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        startConnection();
    }

    /**
     * Counts acknowledged and unacknowledged purchases in the list and logs both totals; no
     * purchase is changed.
     */
    private static void logAcknowledgementStatus(List<Purchase> listPurchases){
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : listPurchases) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    public static void onDestroy(){
        // endConnection runs only on a ready client; a client that is still connecting or already
        // disconnected is left as it is.
        if (billingClient.isReady()){
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    public static void onResume(){}

    /**
     * The error payload holds status 0, the billing response code, its debug message, and the
     * prepayId passed in, or an empty string when none is known. A JSONException only prints a
     * stack trace, so the callback is still sent with whatever fields were set.
     */
    private static void onPayError(int code, String msg, String prepayId){
        Log.i(TAG, "onPayError code:" + code + " msg:" + msg);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", 0);
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.put("prepayId", prepayId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        SDKTools.evalFuncWithObject("xx.sdkCommon.payCallback", jsonObject);
    }

    private static void onPaySuccess(@NonNull Purchase purchase){
        Log.i(TAG, "onPaySuccess " + purchase.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", 1);
            jsonObject.put("sku", purchase.getProducts().get(0)); // 这里只取第一个
            jsonObject.put("packageName", purchase.getPackageName());
            jsonObject.put("orderId", purchase.getOrderId());
            jsonObject.put("purchaseToken", purchase.getPurchaseToken());
            jsonObject.put("signature", purchase.getSignature());
            jsonObject.put("prepayId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        SDKTools.evalFuncWithObject("xx.sdkCommon.payCallback", jsonObject);
    }

    public static void payWithSku(String sku, String packageName, String prepayId){
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
            startConnection();
            onPayError(0, "BillingClient is not ready", prepayId);
            return;
        }

        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(list).build();

        ProductDetailsResponseListener skuDetailsResponseListener = (result, skuDetailsList) -> {
            int responseCode = result.getResponseCode();
            String debugMessage = result.getDebugMessage();
            Log.i(TAG, "onSkuDetailsResponse code=" + result.getResponseCode());
            // 0 is BillingResponseCode.OK. An OK result with an empty list is still reported as an
            // error, with code 0 and the query's message.
            if (responseCode == 0 && skuDetailsList.size() > 0) {
                for (ProductDetails skuDetail : skuDetailsList) {
                    skuDetail.getProductId();
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetail).build());
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedProfileId(packageName).setObfuscatedAccountId(prepayId).build();

                    BillingResult rsp = null;
                    // Only the immediate launch result is checked here. A non-OK code is reported
                    // at once, while an OK launch completes later in the purchase listener from
                    // init.
                    rsp = billingClient.launchBillingFlow(sActivity, purchaseParams);
                    int billingResponseCode = rsp.getResponseCode();
                    String billingDebugMessage = rsp.getDebugMessage();
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "成功启动google支付");
                    }
                    else {
                        Log.i(TAG, "LaunchBillingFlow Fail,code=" + billingResponseCode + ",msg=" + billingDebugMessage);
                        onPayError(billingResponseCode, billingDebugMessage, prepayId);
                    }
                }
            } else {
                Log.i(TAG, "Get SkuDetails Failed,Msg=" + debugMessage);
                onPayError(responseCode, debugMessage, prepayId);
            }
        };

        billingClient.queryProductDetailsAsync(params, skuDetailsResponseListener);
    }

    /**
     * Each PURCHASED item is consumed, which ends in onPaySuccess. PENDING items are only logged
     * and other states are skipped, so none of them is consumed or reported here.
     */
    private static void processPurchases(List<Purchase> purchases) {
        Log.d(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
        logAcknowledgementStatus(purchases);
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.d(TAG, "processPurchases PURCHASED sku:"+ purchase.getProducts() + " orderId:" + purchase.getOrderId());
                consumePurchase(purchase);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Log.d(TAG, "processPurchases PENDING sku:"+ purchase.getProducts() + " orderId:" + purchase.getOrderId());
            }
        }
    }

    /**
     * Picks up purchases that are owned but not yet consumed and sends them through
     * processPurchases, so each one is consumed and reported.
     */
    private static void queryPurchases() {
        // When the client is not ready, this only starts a connection; the query runs from
        // onBillingSetupFinished if setup succeeds.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            startConnection();
            return;
        }
        // Query for the app's unconsumed purchases
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(), (result, listPurchases) -> {
                    Log.d(TAG, "onQueryPurchasesResponse: " + listPurchases);
                    if (listPurchases.size()>0){
                        processPurchases(listPurchases);
                    }
                });
    }

    /**
     * Looks up several inapp products and sends their details to
     * xx.sdkCommon.querySkuDetailsCallback as a JSON array. When the client is not ready, it only
     * starts a connection and, unlike payWithSku, sends no callback.
     */
    public static void querySkuDetails(List<String> skus){
        if (!billingClient.isReady()) {
            Log.e(TAG, "querySkuDetails: BillingClient is not ready");
            startConnection();
            return;
        }
        Log.d(TAG, "querySkuDetails");
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();

        for (String e : skus) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(e).setProductType(BillingClient.ProductType.INAPP).build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(list).build();

        ProductDetailsResponseListener listener = (result, skuDetailsList) -> {
            int responseCode = result.getResponseCode();
            String debugMessage = result.getDebugMessage();
            // Arrow cases do not fall through. Only OK produces a callback; any other code is just
            // logged, so the script side gets no reply on failure.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK -> {
                    Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    Log.i(TAG, "onSkuDetailsResponse: count " + skuDetailsList.size());
                    JSONArray pInfoList = new JSONArray();
                    for (ProductDetails skuDetails : skuDetailsList) {
                        JSONObject pInfo =new JSONObject();
                        try {
                            Log.i(TAG, "onSkuDetailsResponse: element " + skuDetails.toString());
                            // Prices come from the one-time offer details of each product. A
                            // product whose fields raise JSONException is left out of the array,
                            // and the rest are still sent.
                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetail = skuDetails.getOneTimePurchaseOfferDetails();
                            pInfo.put("sku", skuDetails.getProductId());
                            pInfo.put("type", skuDetails.getProductType());
                            pInfo.put("priceLocalize", oneTimePurchaseOfferDetail.getFormattedPrice());
                            pInfo.put("priceCurrencyCode", oneTimePurchaseOfferDetail.getPriceCurrencyCode());
                            pInfo.put("title", skuDetails.getTitle());
                            pInfo.put("description", skuDetails.getDescription());
                            pInfoList.put(pInfo);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    SDKTools.evalFuncWithArray("xx.sdkCommon.querySkuDetailsCallback", pInfoList);
                    //pInfo map 回调给js
                }
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                        BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                        BillingClient.BillingResponseCode.ERROR,
                        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ->
                        Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                case BillingClient.BillingResponseCode.USER_CANCELED ->
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                default -> Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            }
        };
        billingClient.queryProductDetailsAsync(params, listener);
    }

    /**
     * Returns at once if already connected, which lets every caller invoke it without checking
     * first. Setup success triggers queryPurchases. A setup failure sends its code, and a later
     * disconnect sends code -1, both to xx.sdkCommon.billingClientCallback.
     */
    private static void startConnection() {
        if (billingClient.isReady()) {
            return;
        }

        Log.d(TAG, "BillingClient: Start connection...");
        BillingClientStateListener listener = new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected(){
                Log.d(TAG, "onBillingServiceDisconnected");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", -1);
                    jsonObject.put("msg", "Billing Service Disconnected");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKTools.evalFuncWithObject("xx.sdkCommon.billingClientCallback", jsonObject);
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "onBillingSetupFinished: Code" + responseCode + " " + debugMessage);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", responseCode);
                        jsonObject.put("msg", debugMessage);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SDKTools.evalFuncWithObject("xx.sdkCommon.billingClientCallback", jsonObject);
                }

            }
        };
        billingClient.startConnection(listener);
    }
}
