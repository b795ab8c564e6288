/*
 * Display contract the presenter drives. The show methods fill a section with text, a date string
 * LocalDate.parse accepts, age parts ordered years, months, days, a comment and two ratings. The
 * hide methods remove one section, showNoData clears them all, and openEntry hands an entry id
 * onward.
 */
package com.gmail.bigmeapps.babywords.home;

import com.gmail.bigmeapps.babywords.BasePresenter;

public interface HomeView extends BasePresenter<HomePresenter> {
    void showRecentPhrase(
            String phrase,
            String date,
            int[] ageParts,
            String comment,
            int pronunciationRate,
            int usageRate
    );
    void showAge(int[] ageParts);
    void openEntry(int entryId);

    void showFirstWord(
            String firstWord,
            String date,
            int[] ageParts,
            String comment,
            int pronunciationRate,
            int usageRate
    );
    void showCounts(int wordCount, int phraseCount);

    void showRecentWord(
            String word,
            String date,
            int[] ageParts,
            String comment,
            int pronunciationRate,
            int usageRate
    );

    void showNoData();

    void hideFirstWord();

    void hideRecentPhrase();

    void hideRecentWord();

}
