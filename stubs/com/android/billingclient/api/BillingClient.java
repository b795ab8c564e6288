/*
 * Stand-in for the Google Play Billing Library's BillingClient, written for this project so that
 * the app builds and runs under Robolectric. It is not the library itself: it holds only the
 * members the app calls, plus static test-side hooks, and it never reaches a store.
 *
 * It always answers unpaid. Only a test's own call to addProduct or markPurchased changes what
 * it reports; reset() clears all of its static state.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    /** Response codes, as int constants (only the ones this stand-in uses). */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponse() {
        }
    }

    /** Product types (only the one this stand-in uses). */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // ---- Static state shared by every client; changed only through the test-side hooks. ----

    /** The store catalogue, by product id, in insertion order. */
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** Product ids a test marked bought. */
    private static final Set<String> purchased = new LinkedHashSet<>();
    private static String lastLaunchedSku;
    private static String lastLaunchedType;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Reports setup OK, later, on the main thread. */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /** Nothing is held open, so there is nothing to close. */
    public void endConnection() {
    }

    /** Finds a purchase only for the in-app products a test marked bought. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            for (String sku : purchased) {
                list.add(Purchase.forSku(sku));
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    /**
     * Records the launched sku and type, then ends the flow unpaid: the purchases listener gets
     * USER_CANCELED and a null list, later, on the main thread.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastLaunchedSku = params.getSku();
        lastLaunchedType = params.getSkuType();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    /** Answers OK, later, on the main thread, with the asked skus of that type the catalogue holds. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        List<String> asked = params.getSkusList();
        if (asked != null) {
            for (String sku : asked) {
                SkuDetails details = catalogue.get(sku);
                if (details != null && details.getType().equals(params.getSkuType())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    // ---- Test-side hooks (not part of the library's API). ----

    /** Puts a product into the store catalogue, replacing one with the same id. */
    public static void addProduct(SkuDetails details) {
        catalogue.put(details.getSku(), details);
    }

    /** Marks a product bought, so a later queryPurchases("inapp") finds a Purchase for it. */
    public static void markPurchased(String sku) {
        purchased.add(sku);
    }

    /** The sku of the last launchBillingFlow call, or null when none since reset(). */
    public static String getLastLaunchedSku() {
        return lastLaunchedSku;
    }

    /** The type of the last launchBillingFlow call, or null when none since reset(). */
    public static String getLastLaunchedType() {
        return lastLaunchedType;
    }

    /** Clears the catalogue, the purchases and the last launch. */
    public static void reset() {
        catalogue.clear();
        purchased.clear();
        lastLaunchedSku = null;
        lastLaunchedType = null;
    }
}
