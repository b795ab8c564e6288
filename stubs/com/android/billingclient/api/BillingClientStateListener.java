/*
 * Stand-in for the Google Play Billing Library's BillingClientStateListener, written for this
 * project; not the library itself. Only the members the app uses.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
