/*
 * Receives either entries plus the birth date for age display, or an empty signal.
 */
package com.gmail.bigmeapps.babywords.history;

import com.gmail.bigmeapps.babywords.BasePresenter;
import com.gmail.bigmeapps.babywords.data.Word;

import java.util.List;

public interface HistoryView extends BasePresenter<HistoryPresenter>{
    void showEntries(List<Word> words, String dateOfBirth);
    void showEmpty();
}
