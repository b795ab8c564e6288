/*
 * Stand-in for the Google Play Billing Library's Purchase (with its nested PurchasesResult),
 * written for this project; not the library itself. Only the members the app and the
 * BillingClient stand-in use.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final JSONObject parsed;

    /** Built from a JSON string with the productId. */
    public Purchase(String json, String signature) throws JSONException {
        this.parsed = new JSONObject(json);
    }

    /** The purchase the BillingClient stand-in reports for a product a test marked bought. */
    static Purchase forSku(String sku) {
        try {
            return new Purchase(new JSONObject().put("productId", sku).toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
