/*
 * Stand-in for the Google Mobile Ads Consent SDK's ConsentInfoUpdateListener, written for this
 * project; not the library itself.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
