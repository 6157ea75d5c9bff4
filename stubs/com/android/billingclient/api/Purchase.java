/*
 * Stand-in for Google Play Billing's Purchase (see BillingClient): a product bought, its order, token and Play's
 * signature, and the buyer's ids that the purchase flow was given.
 */
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String packageName;
    private final List<String> products;
    private final String orderId;
    private final String purchaseToken;
    private final String signature;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String packageName, String productId, String orderId, String purchaseToken, String signature,
             AccountIdentifiers accountIdentifiers) {
        this.packageName = packageName;
        this.products = List.of(productId);
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    /** The stand-in's store makes no pending purchase: each one it holds is paid. */
    public int getPurchaseState() {
        // Play Billing reads the state from the purchase's data, where it can also be PENDING.
        return PurchaseState.PURCHASED;
    }

    /** A consumed purchase leaves the store, so each one held is unacknowledged. */
    public boolean isAcknowledged() {
        // Play Billing reads this from the purchase's data, so there an acknowledged purchase
        // gives true.
        return false;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }
}
