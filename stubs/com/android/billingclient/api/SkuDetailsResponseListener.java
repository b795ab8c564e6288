/*
 * Stand-in for the Google Play Billing Library's SkuDetailsResponseListener, written for this
 * project; not the library itself. Only the members the app uses.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
