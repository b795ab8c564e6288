/*
 * Stand-in for the Google Mobile Ads Consent SDK's ConsentStatus, written for this project; not
 * the library itself.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
