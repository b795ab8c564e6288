package com.gmail.bigmeapps.babywords.addeditentry;

import com.gmail.bigmeapps.babywords.BaseView;

import d.a.a.f;

/**
 * Add/edit screen contract; also receives onRemoveAds through BaseView.
 */
public interface AddEditEntryView extends BaseView {

    void showName(String name);

    void showEntryDetails(String photoUri, int type, int pronunciationRating, int usageRating, String comment, String date, String place);

    void showEntry(f entry);

    void close();

}
