// Stand-in for Google Play Billing, which no registry here serves: a store that lists and owns
// nothing until a test says so, and whose user never pays.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A purchase read from its JSON text: productIds, purchaseToken, purchaseState (one of
 * PurchaseState) and acknowledged.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final ArrayList<String> skus = new ArrayList<String>();
    private final String purchaseToken;
    private final int purchaseState;
    /**
     * Package-visible so that acknowledgePurchase can set it on a Purchase already handed out,
     * while getOriginalJson keeps the old value; the library's Purchase reads this flag from its
     * JSON.
     */
    boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        JSONArray productIds = json.optJSONArray("productIds");
        for (int i = 0; productIds != null && i < productIds.length(); i++) {
            skus.add(productIds.getString(i));
        }
        purchaseToken = json.optString("purchaseToken");
        purchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        acknowledged = json.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
