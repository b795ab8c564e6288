package com.gmail.bigmeapps.babywords.addeditentry;

import com.gmail.bigmeapps.babywords.BaseView;

import org.threeten.bp.LocalDate;

/**
 * Presenter for the add/edit screen, bound to an AddEditEntryView through setPresenter; also
 * receives load through BaseView.
 */
public interface AddEditEntryPresenter extends BaseView {

    void onPhraseChanged(String phrase);

    void saveEntry(String phrase, int type, int pronunciationRate, int usageRate, String comment, String date, String time);

    void onDateChanged(LocalDate date);

    void deleteEntry();

}
