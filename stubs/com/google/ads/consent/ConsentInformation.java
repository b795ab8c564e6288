/*
 * Stand-in for the Google Mobile Ads Consent SDK's ConsentInformation, written for this project so
 * that the app builds and runs under Robolectric. It is not the library itself: it holds only the
 * members the app calls, plus a static test-side hook, and it never reaches a server.
 *
 * The consent status is kept on the device in SharedPreferences of its own and every answer comes
 * from there. The location cannot be known here, so it always counts as unknown.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static final String PREFS_NAME = "com.google.ads.consent.stand_in";
    private static final String KEY_STATUS = "consent_status";

    /** The ad providers the stand-in holds; filled only by a test through setAdProviders. */
    private static final List<AdProvider> adProviders = new ArrayList<>();

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Answers later, on the main thread: the stored status (UNKNOWN when none), or a failure when
     * given no publisher id.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        boolean anyId = false;
        if (publisherIds != null) {
            for (String id : publisherIds) {
                anyId |= id != null && !id.isEmpty();
            }
        }
        final boolean noPublisherId = !anyId;
        final ConsentStatus status = getConsentStatus();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (noPublisherId) {
                    listener.onFailedToUpdateConsentInfo("No publisher id given.");
                } else {
                    listener.onConsentInfoUpdated(status);
                }
            }
        });
    }

    /** Always true: the stand-in cannot know the location, so it is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        String stored = prefs.getString(KEY_STATUS, null);
        return stored == null ? ConsentStatus.UNKNOWN : ConsentStatus.valueOf(stored);
    }

    public List<AdProvider> getAdProviders() {
        return new ArrayList<>(adProviders);
    }

    /** Clears the stored consent status. */
    public void reset() {
        prefs.edit().remove(KEY_STATUS).apply();
    }

    // ---- Test-side hook (not part of the library's API). ----

    /** Replaces the providers getAdProviders returns; null or empty leaves none. */
    public static void setAdProviders(List<AdProvider> providers) {
        adProviders.clear();
        if (providers != null) {
            adProviders.addAll(providers);
        }
    }
}
