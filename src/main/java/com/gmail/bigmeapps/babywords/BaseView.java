package com.gmail.bigmeapps.babywords;

/**
 * Any view that can react when the user asks to remove ads.
 */
public interface BaseView {
    void onRemoveAds();
}
