/*
 * Stand-in for the Google Play store behind the billing client (not served): the products it
 * lists, the purchases it has made and the connected clients. It is unpaid by default: a billing
 * flow ends as cancelled unless a test's own call approved a purchase for that product
 * (approvePurchase), and a purchase made outside the app happens only through a test's call
 * (buyOutOfApp). Listing products is the store's own setting, as a developer console would hold.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInPlayStore {
    static final Map<String, ProductDetails> listed = new LinkedHashMap<>();
    static final Map<String, Integer> approved = new HashMap<>();
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    static final List<Purchase> history = new CopyOnWriteArrayList<>();
    static final List<BillingClient> connected = new CopyOnWriteArrayList<>();
    private static int orderCounter;

    private StandInPlayStore() {
    }

    /** Lists a product in the store ("inapp" or "subs"), priced in micros of the currency. */
    public static synchronized void list(String productId, String productType, String name, long priceAmountMicros, String currency) {
        listed.put(productId, new ProductDetails(productId, productType, name, priceAmountMicros, currency));
    }

    /** A test's call: the next billing flow for this product is paid, for the given quantity. */
    public static synchronized void approvePurchase(String productId, int quantity) {
        approved.put(productId, quantity);
    }

    /**
     * A test's call: a purchase of a listed product made outside the app (say, a code redeemed in
     * the store), reported to every connected client as an update with no billing flow.
     */
    public static Purchase buyOutOfApp(String productId, int quantity) {
        ProductDetails details;
        synchronized (StandInPlayStore.class) {
            details = listed.get(productId);
        }
        if (details == null) {
            throw new IllegalArgumentException("not listed: " + productId);
        }
        Purchase purchase = makePurchase(details, quantity, null, null);
        for (BillingClient client : connected) {
            client.deliver(new BillingResult(BillingClient.BillingResponseCode.OK, ""), java.util.Collections.singletonList(purchase));
        }
        return purchase;
    }

    /** The purchases the store holds as owned: not consumed in-app products and subscriptions. */
    public static List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    /** Forgets every listing, approval and purchase; connected clients stay connected. */
    public static synchronized void reset() {
        listed.clear();
        approved.clear();
        owned.clear();
        history.clear();
    }

    static synchronized Integer takeApproval(String productId) {
        return approved.remove(productId);
    }

    static synchronized Purchase makePurchase(ProductDetails details, int quantity, String accountId, String profileId) {
        orderCounter++;
        String orderId = String.format(Locale.US, "GPA.3300-%04d-%04d-%05d", orderCounter / 10000, orderCounter % 10000, orderCounter);
        Purchase purchase = new Purchase(details.getProductType(), orderId, packageName(), details.getProductId(),
                System.currentTimeMillis(), "token." + java.util.UUID.randomUUID(), Math.max(1, quantity),
                Purchase.PurchaseState.PURCHASED, new AccountIdentifiers(accountId, profileId));
        owned.add(purchase);
        history.add(purchase);
        return purchase;
    }

    private static String packageName() {
        return connected.isEmpty() ? "" : connected.get(0).packageName;
    }
}
