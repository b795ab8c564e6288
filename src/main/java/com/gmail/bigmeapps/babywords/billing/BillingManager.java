/*
 * Wraps a Play Billing client so callers can check for the one-time premium purchase, start a
 * purchase and look up product details without managing the connection themselves. The constructor
 * builds the client, registers this object as its purchase listener and starts connecting at once.
 * Each public request either runs right away when the connected flag is set, or is handed to
 * connect, whose setup callback sets the flag and then runs the pending request. A request made
 * while a connection is still being set up starts another connection attempt of its own. Purchase
 * results come back through onPurchasesUpdated to the PurchaseListener given at construction.
 */
package com.gmail.bigmeapps.babywords.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Maps a product type to the product ids of that type, filled once when the class loads. Only
     * "inapp" has an entry, holding the single id "premium_version", so getSkus returns null for
     * any other type.
     */
    private static final HashMap<String, List<String>> skusByType = new HashMap<>();

    static {
        List<String> products = new ArrayList<>();
        products.add("premium_version");
        skusByType.put("inapp", products);
    }

    private final Activity activity;
    private final BillingClient billingClient;
    private final PurchaseListener listener;
    /**
     * Starts false and is changed only by the listener in connect: true after a setup result of 0,
     * false after the service disconnects.
     */
    private boolean connected;

    public BillingManager (Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(this);
        billingClient = builder.build();
        // Connects right away with nothing queued, so a later request finds connected already true
        // if setup has finished by then.
        connect(null);
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> list) {
        // Only result code 0 forwards the list; any other code is dropped without notifying the
        // listener.
        if (resultCode == 0) {
            listener.onPurchases(list);
        }
    }

    /**
     * Once connected, queries the client's cached in-app purchases and reports through the
     * callback whether premium is owned. A null callback is allowed: the query still runs, but
     * nothing is reported.
     */
    public void checkPremium(PremiumCallback callback) {
        runWhenConnected(() -> {
            Purchase.PurchasesResult premiumResult = billingClient.queryPurchases("inapp");
            handlePremiumQuery(premiumResult, callback);
        });
    }

    /**
     * Builds the flow params from the given type and product id and launches the purchase screen
     * on the stored activity. The outcome arrives later through onPurchasesUpdated, not as a
     * return value.
     */
    public void launchPurchaseFlow(final String skuType, final String sku) {
        Runnable purchase = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSku(sku);
                builder.setType(skuType);
                BillingFlowParams params = builder.build();
                billingClient.launchBillingFlow(activity, params);
            }
        };
        // This is the same run-now-or-connect-first pattern as runWhenConnected, written out
        // inline.
        if (connected) {
            purchase.run();
        } else {
            connect(purchase);
        }
    }

    /**
     * Asks the billing service for details of the listed product ids of one type. The response
     * code and the list are passed to the caller's listener unchanged.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList, final SkuDetailsResponseListener
                                        callback) {
        Runnable skuDetails = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuList);
                builder.setType(skuType);
                SkuDetailsParams params = builder.build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        callback.onSkuDetailsResponse(responseCode, skuDetailsList);
                    }
                });
            }
        };
        if (connected) {
            skuDetails.run();
        } else {
            connect(skuDetails);
        }
    }

    /**
     * For example, getSkus("inapp") returns the list holding "premium_version", and
     * getSkus("subs") returns null.
     */
    public List<String> getSkus(String skuType) {
        return skusByType.get(skuType);
    }

    /**
     * Ends the client's connection; the connected flag is left as it is.
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Turns a purchases query into a premium answer. With code 0, premium is true only when the
     * first purchase in the list has the id "premium_version", and the reported code is 0 either
     * way. With any other code c, the result is (false, c). Example: code 0 with an empty list
     * gives (false, 0).
     */
    private void handlePremiumQuery(Purchase.PurchasesResult premiumResult, PremiumCallback callback) {
        if (callback != null && premiumResult.getResponseCode() == 0) {
            List<Purchase> purchases = premiumResult.getPurchasesList();
            if (purchases.size() > 0 && purchases.get(0).getSku().equals("premium_version")) {
                callback.onPremiumResult(true, 0);
            } else {
                callback.onPremiumResult(false, 0);
            }
        } else if (callback != null) {
            callback.onPremiumResult(false, premiumResult.getResponseCode());
        }
    }

    /**
     * Runs the task now if a connection is up. Otherwise it starts a connection and runs the task
     * from the setup callback once setup returns 0.
     */
    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            connect(runnable);
        }
    }

    /**
     * The task is captured by the listener. If setup returns any code other than 0, the task is
     * never run and the flag stays as it was.
     */
    private void connect(Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    connected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                }
            }
        });
    }

    /**
     * Receives whether premium is owned, plus the query's response code, which is 0 when the query
     * itself succeeded.
     */
    public interface PremiumCallback {
        void onPremiumResult(boolean isPremium, int responseCode);
    }

    /**
     * Receives the purchase list from an update that reported code 0.
     */
    public interface PurchaseListener {
        void onPurchases(List<Purchase> purchases);
    }
}
