/*
 * Methods the add/edit presenter calls to fill and update the screen: setters for phrase, word
 * type, rates, comment and date/time, plus word count, age, a failed-save notice and finishing
 * with a result code.
 */
package com.gmail.bigmeapps.babywords.addeditentry;

import com.gmail.bigmeapps.babywords.BasePresenter;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

/**
 * Add/edit screen contract; receives its AddEditEntryPresenter through setPresenter.
 */
public interface AddEditEntryView extends BasePresenter<AddEditEntryPresenter> {

    void finishWithResult(int resultCode);
    void setPhrase(String phrase);
    void setPronunciationRate(int pronunciationRate);
    void setComment(String comment);

    void setWordType(boolean isWord);
    void setDateTime(LocalDate date, LocalTime time);

    void showNotSaved();

    void showWordCount(int wordCount);

    void showAge(int[] ageData);

    void setUsageRate(int usageRate);
}
