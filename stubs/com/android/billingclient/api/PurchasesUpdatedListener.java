/*
 * Stand-in for the Google Play Billing Library's PurchasesUpdatedListener, written for this
 * project; not the library itself. Only the members the app uses.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
