/*
 * Robolectric tests of GooglePay's purchase flow as the game script sees it. Before each test,
 * BillingClient's static controls set up the store: products on sale, purchases already owned,
 * whether the service is available and whether the user pays. Starting AppActivity connects
 * GooglePay. Its results come back as script calls to payCallback, billingClientCallback and
 * querySkuDetailsCallback, and received reads them back out of the recorded scripts as JSON text.
 */
package com.quanoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.quanoria.game.sdk.pay.GooglePay;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /** The JSON text that each call of the script function fn was given, once the GL thread has run. */
    static List<String> received(String fn) throws InterruptedException {
        // Draining first makes sure that calls still queued for the GL thread are in the list
        // before it is read.
        AppActivityTest.drainGLThread();
        List<String> args = new ArrayList<>();
        for (String script : Cocos2dxJavascriptJavaBridge.evaluated) {
            if (script.startsWith(fn + "('")) {
                // fn.length() + 2 skips the name plus "('", the last two characters "')" are cut,
                // and the replace removes one level of backslash escaping. For example,
                // xx.f('{"a":"it\'s"}') gives {"a":"it's"}.
                args.add(script.substring(fn.length() + 2, script.length() - 2).replaceAll("\\\\(.)", "$1"));
            }
        }
        return args;
    }

    @Before
    public void emptyStore() {
        // The store and the script list are static, so both are emptied to keep one test's
        // purchases and calls out of the next.
        BillingClient.reset();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    @Test
    public void purchasesLeftUnconsumedAreConsumedAndReportedOnStart() throws Exception {
        // The purchase is owned before the activity starts, so it is already there when GooglePay
        // first connects.
        BillingClient.buy("com.quanoria.game", "gem_pack", "prepay-0");
        Robolectric.setupActivity(AppActivity.class);

        JSONObject paid = new JSONObject(received("xx.sdkCommon.payCallback").get(0));
        assertEquals(1, paid.getInt("status"));
        assertEquals("gem_pack", paid.getString("sku"));
        assertEquals("prepay-0", paid.getString("prepayId"));
        // An empty owned list after the callback shows that the purchase was consumed, not just
        // reported.
        assertTrue(BillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void failedSetupAndLostServiceReachTheScript() throws Exception {
        // The first start fails to set up and reports code 3. The second start connects, and
        // turning the service off afterwards reports the disconnect with code -1.
        BillingClient.setServiceAvailable(false);
        Robolectric.setupActivity(AppActivity.class);
        BillingClient.setServiceAvailable(true);
        Robolectric.setupActivity(AppActivity.class);
        BillingClient.setServiceAvailable(false);

        assertEquals(List.of("{\"code\":3,\"msg\":\"Billing service unavailable on device.\"}",
                "{\"code\":-1,\"msg\":\"Billing Service Disconnected\"}"), received("xx.sdkCommon.billingClientCallback"));
    }

    @Test
    public void payingWhileDisconnectedFailsAtOnceAndReconnects() throws Exception {
        BillingClient.setServiceAvailable(false);
        Robolectric.setupActivity(AppActivity.class);
        // The service comes back before paying, yet the first order still fails at once with
        // "BillingClient is not ready" and its prepayId. That attempt reconnects, so the second
        // order goes on to the store and fails only because gem_pack is not on sale.
        BillingClient.setServiceAvailable(true);
        GooglePay.payWithSku("gem_pack", "player-7", "prepay-1");
        GooglePay.payWithSku("gem_pack", "player-7", "prepay-2");

        assertEquals(List.of("{\"status\":0,\"code\":0,\"msg\":\"BillingClient is not ready\",\"prepayId\":\"prepay-1\"}",
                "{\"status\":0,\"code\":0,\"msg\":\"\",\"prepayId\":\"prepay-2\"}"), received("xx.sdkCommon.payCallback"));
    }

    @Test
    public void unpaidPurchasesFailWithTheirCode() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        GooglePay.payWithSku("gem_pack", "player-7", "prepay-1");
        BillingClient.putProduct("gem_pack", "Gem pack", "A pack of gems", "$0.99", "USD");
        // Without setUserPays the store answers the second order as canceled by the user, hence
        // code 1.
        GooglePay.payWithSku("gem_pack", "player-7", "prepay-2");

        // Not on sale: the order's prepayId comes back. On sale but not paid: Play's update names no order.
        assertEquals(List.of("{\"status\":0,\"code\":0,\"msg\":\"\",\"prepayId\":\"prepay-1\"}",
                "{\"status\":0,\"code\":1,\"msg\":\"User canceled the purchase.\",\"prepayId\":\"\"}"),
                received("xx.sdkCommon.payCallback"));
    }

    @Test
    public void paidPurchaseReachesTheScriptAndIsConsumed() throws Exception {
        BillingClient.putProduct("gem_pack", "Gem pack", "A pack of gems", "$0.99", "USD");
        BillingClient.setUserPays(true);
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        GooglePay.payWithSku("gem_pack", "player-7", "prepay-3");

        List<String> calls = received("xx.sdkCommon.payCallback");
        assertEquals(1, calls.size());
        JSONObject paid = new JSONObject(calls.get(0));
        assertEquals(1, paid.getInt("status"));
        assertEquals("gem_pack", paid.getString("sku"));
        assertEquals(activity.getPackageName(), paid.getString("packageName"));
        assertEquals("prepay-3", paid.getString("prepayId"));
        // orderId, purchaseToken and signature come from the store's purchase, so each must be
        // present and non-empty.
        for (String key : List.of("orderId", "purchaseToken", "signature")) assertFalse(paid.getString(key).isEmpty());
        assertTrue(BillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void querySkuDetailsListsTheProductsOnSale() throws Exception {
        BillingClient.putProduct("gem_pack", "Gem pack", "A pack of gems", "$0.99", "USD");
        BillingClient.putProduct("gold_pack", "Gold pack", "A pack of gold", "1,99 €", "EUR");
        Robolectric.setupActivity(AppActivity.class);
        // no_such_pack is unknown to the store and is left out, so two products come back.
        GooglePay.querySkuDetails(List.of("gem_pack", "gold_pack", "no_such_pack"));

        JSONArray products = new JSONArray(received("xx.sdkCommon.querySkuDetailsCallback").get(0));
        assertEquals(2, products.length());
        // The whole entry is compared as text, which pins its key order, the inapp type and the
        // price exactly as the store formats it.
        assertEquals("{\"sku\":\"gold_pack\",\"type\":\"inapp\",\"priceLocalize\":\"1,99 €\",\"priceCurrencyCode\":\"EUR\","
                + "\"title\":\"Gold pack\",\"description\":\"A pack of gold\"}", products.getJSONObject(1).toString());
    }
}
