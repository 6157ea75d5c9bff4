/*
 * Stand-in for Google Play Billing's BillingClient (Play Billing 5.x and later is on no registry). It plays the
 * Play store's billing service with the members GooglePay calls, and answers unpaid: the store holds no product
 * and no purchase, and a purchase flow ends with the user not paying. Only a test's own call, through the static
 * members marked "test-facing", puts a product on sale, makes the user pay, leaves a purchase unconsumed or takes
 * the service away. Listeners are answered at once, on the calling thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    // The store behind the service, shared by every client.
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private static final Random random = new Random();
    private static KeyPair signingKey;
    private static boolean userPays;
    private static boolean serviceAvailable = true;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the real builder keeps it to reach the store's service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // A no-op here; in the real client, build throws unless this was called.
            return this;
        }

        public BillingClient build() {
            // No checks here; the real build throws when no purchases listener is set.
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        if (!serviceAvailable) {
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        ready = true;
        stateListener = listener;
        connected.add(this);
        listener.onBillingSetupFinished(ok());
    }

    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.productList) {
            ProductDetails product = products.get(wanted.productId);
            if (product != null && product.getProductType().equals(wanted.productType)) found.add(product);
        }
        listener.onProductDetailsResponse(ready ? ok() : disconnected(), ready ? found : new ArrayList<>());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        boolean inApp = ready && ProductType.INAPP.equals(params.productType);
        listener.onQueryPurchasesResponse(ready ? ok() : disconnected(), inApp ? new ArrayList<>(owned) : new ArrayList<>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = !ready ? disconnected()
                : owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken)) ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        listener.onConsumeResponse(result, params.purchaseToken);
    }

    /** Opens the purchase flow for the first product; the user's answer reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        // Only the first product is read, and the listener is answered before this returns; the
        // real flow opens the store's purchase screen and answers later.
        if (!userPays) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                    "User canceled the purchase."), null);
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(ok(), List.of(buy(activity.getPackageName(), productId,
                    params.obfuscatedAccountId)));
        }
        return ok();
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    /** Play signs each purchase with the app's key; here the key is made once per run. */
    private static String sign(String data) {
        try {
            // A key made once per run signs a plain join of the fields; real Play signs the
            // purchase's JSON with the app's own key.
            if (signingKey == null) signingKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test-facing: puts an in-app product on sale. */
    public static void putProduct(String productId, String title, String description, String formattedPrice,
                                  String priceCurrencyCode) {
        products.put(productId, new ProductDetails(productId, ProductType.INAPP, title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceCurrencyCode)));
    }

    /** Test-facing: whether the user pays in the purchase flows that open from now on. */
    public static void setUserPays(boolean pays) {
        userPays = pays;
    }

    /** Test-facing (and the purchase flow's): the user has paid; the purchase stays owned until it is consumed. */
    public static Purchase buy(String packageName, String productId, String accountId) {
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                random.nextInt(10000), random.nextInt(100000));
        String token = UUID.randomUUID().toString();
        Purchase purchase = new Purchase(packageName, productId, orderId, token,
                sign(orderId + packageName + productId + token), new Purchase.AccountIdentifiers(accountId));
        owned.add(purchase);
        return purchase;
    }

    /** Test-facing: the purchases owned and not consumed. */
    public static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /** Test-facing: takes the billing service away (connected clients hear it go, setups fail) or brings it back. */
    public static void setServiceAvailable(boolean available) {
        serviceAvailable = available;
        if (available) return;
        for (BillingClient client : new ArrayList<>(connected)) {
            client.endConnection();
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    /** Test-facing: back to the start: no product, no purchase, no client, the service up and the user unpaid. */
    public static void reset() {
        products.clear();
        owned.clear();
        connected.clear();
        userPays = false;
        serviceAvailable = true;
    }
}
