// Stand-in for Google Play Billing's BillingClient. It answers unpaid: the connection succeeds, a (legacy) details
// query returns a product for every id asked, a billing flow ends with onPurchasesUpdated(USER_CANCELED, null) and no
// purchase is owned. Only a test's own call makes a purchase: setNextPurchasePaid(true) makes the next flow end
// with OK and a new Purchase, which stays owned (listed by queryPurchasesAsync; a flow for the same product then ends
// with ITEM_ALREADY_OWNED) until consumeAsync consumes it. addOwnedPurchase adds an owned, unconsumed purchase
// directly. Every callback is delivered on the main thread. No optional feature is supported, so the app's
// ProductDetails path is never taken: its members here are bare.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The purchases owned and not yet consumed, oldest first. */
    public static final List<Purchase> ownedPurchases = Collections.synchronizedList(new ArrayList<Purchase>());

    private static boolean nextPurchasePaid;

    /** Test hook: the next launchBillingFlow (of any client) ends paid, with a new Purchase, instead of USER_CANCELED. */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Test hook: adds an owned, unconsumed purchase of productId, as a paid flow would with that obfuscated account id. */
    public static Purchase addOwnedPurchase(Context context, String productId, String obfuscatedAccountId) {
        Purchase purchase = newPurchase(context.getPackageName(), productId, obfuscatedAccountId, null);
        ownedPurchases.add(purchase);
        return purchase;
    }

    private static synchronized boolean takeNextPurchasePaid() {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        return paid;
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No check is made here: Play Billing's build throws IllegalArgumentException without a
         * listener or without enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /** No optional feature is supported here. */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * The listener is never called here, while Play Billing always answers a query.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
        for (String sku : params.skusList) {
            skuDetailsList.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    /** Returns OK (the flow started); its outcome goes to the PurchasesUpdatedListener set in the Builder. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.skuDetails.getSku();
        final BillingResult result;
        final List<Purchase> purchases;
        if (findOwned(productId) != null) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            purchases = null;
        } else if (takeNextPurchasePaid()) {
            Purchase purchase = newPurchase(context.getPackageName(), productId,
                    params.obfuscatedAccountId, params.obfuscatedProfileId);
            ownedPurchases.add(purchase);
            result = new BillingResult(BillingResponseCode.OK);
            purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
            purchases = null;
        }
        Log.d(TAG, "launchBillingFlow " + productId + " -> " + result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The listener is never called here, while Play Billing always answers with the owned
     * purchases.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
    }

    /** Every purchase here is of type INAPP. */
    public void queryPurchasesAsync(String productType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<Purchase>();
        if (ProductType.INAPP.equals(productType)) {
            synchronized (ownedPurchases) {
                purchases.addAll(ownedPurchases);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        boolean consumed = false;
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    ownedPurchases.remove(purchase);
                    consumed = true;
                    break;
                }
            }
        }
        Log.d(TAG, "consumeAsync " + token + " consumed = " + consumed);
        final BillingResult result = new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    private static Purchase findOwned(String productId) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getSkus().contains(productId)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static Purchase newPurchase(String packageName, String productId, String obfuscatedAccountId,
                                        String obfuscatedProfileId) {
        Random random = new Random();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(json, sign(json.toString()));
    }

    /** There is no Play signing key here: the signature is the Base64 SHA-256 digest of the purchase JSON. */
    private static String sign(String originalJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
