package com.gmail.bigmeapps.babywords.addeditentry;

import com.gmail.bigmeapps.babywords.BaseView;

import org.threeten.bp.LocalDate;

/**
 * Presenter for the add/edit screen, bound to an AddEditEntryView through setPresenter; also
 * receives load through BaseView.
 */
public interface AddEditEntryPresenter extends BaseView {

    void showName(String name);

    void showEntryDetails(String photoUri, int type, int pronunciationRating, int usageRating, String comment, String date, String place);

    void showEntry(LocalDate entry);

    void close();

}
