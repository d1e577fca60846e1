// Stand-in for Google Play Billing's Purchase: a purchase as Play returns it, its original JSON (orderId, packageName,
// productId, purchaseTime, purchaseState, purchaseToken, quantity, obfuscatedAccountId/ProfileId) and a signature.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;
    private final String signature;

    Purchase(JSONObject json, String signature) {
        this.originalJson = json.toString();
        this.json = json;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(json.optString("productId"));
        return skus;
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** 1 = purchased (the JSON's purchaseState 0), 2 = pending. */
    public int getPurchaseState() {
        // Any JSON state but 0 reads as pending here; Play Billing reads only 4 as pending.
        return json.optInt("purchaseState") == 0 ? 1 : 2;
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(json.optString("obfuscatedAccountId", null),
                json.optString("obfuscatedProfileId", null));
    }
}
