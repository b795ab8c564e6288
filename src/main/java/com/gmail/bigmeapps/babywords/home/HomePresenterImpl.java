/*
 * Loads a baby's entries from the DataRepository, splits them into words and phrases, and tells a
 * HomeView what to show. The constructor links view and presenter both ways through setPresenter.
 * refresh sends the current age and then loads the entries for babyId. The callback counts
 * entries, keeps the first word and first phrase in list order and the last word in fields, and
 * shows or hides each card. The open methods read those fields, so they depend on a finished load,
 * and setBabyId and setBabyBirthday must run before refresh.
 */
package com.gmail.bigmeapps.babywords.home;

import com.gmail.bigmeapps.babywords.data.Word;
import com.gmail.bigmeapps.babywords.data.sqlite.DataRepository;

import org.threeten.bp.LocalDate;
import org.threeten.bp.Period;

import java.util.List;

public class HomePresenterImpl implements HomePresenter {
    private HomeView view;

    private DataRepository repository;

    /**
     * Birth date string in a form LocalDate.parse accepts; every age is computed from it.
     */
    private String babyBirthday;

    /**
     * Stays 0 until setBabyId is called.
     */
    private int babyId;

    /**
     * These three fields are filled by processEntries and read by the open methods for the id to
     * open.
     */
    private Word recentPhrase;

    private Word recentWord;

    private Word firstWord;

    /**
     * Both arguments are null-checked, and then the view is given this presenter so it can forward
     * clicks as soon as construction ends.
     */
    public HomePresenterImpl(
            DataRepository repository,
            HomeView view
    ) {
        // noinspection ConstantConditions
        com.google.common.base.Preconditions.checkNotNull(repository, "mRepository can not be null");
        this.repository = repository;

        // noinspection ConstantConditions
        com.google.common.base.Preconditions.checkNotNull(view, "mView can not be null");
        //noinspection ConstantConditions
        this.view = view;
        view.setPresenter(this);
    }

    // helpers

    private void updateFirstWord(Word wordEntry) {
        // The first word is only shown when it differs from the most recent one
        if (wordEntry == null || recentWord == null || wordEntry.equals(recentWord)) {
            // With a single word entry, recentWord and the first word are the same item, so the
            // card is hidden.
            if (view != null) {
                view.hideFirstWord();
            }
            return;
        }

        String phrase = wordEntry.getPhrase();
        String date = wordEntry.getDate();

        String comment = wordEntry.getComment();

        int pronunciationRate = wordEntry.getPronunciationRate();
        int usageRate = wordEntry.getUsageRate();

        LocalDate dateTime = LocalDate.parse(date);

        // Age on the entry's date, counted from the birthday.
        int[] ageParts = computeAge(dateTime);

        if (view != null) {
            view.showFirstWord(phrase, date, ageParts, comment, pronunciationRate, usageRate);
        }
    }

    /**
     * Treats the list as newest first: the first word-type entry becomes the recent word, the last
     * becomes the first word, and the first other entry becomes the recent phrase. For [word A,
     * phrase P, word B] the counts are 2 and 1, A is recent, B is first and P is the recent
     * phrase. With neither a word nor a phrase the view gets showNoData; otherwise each card is
     * shown or hidden and the counts follow.
     */
    private void processEntries(List<Word> entries) {
        Word recentWordEntry = null;
        Word recentPhraseEntry = null;
        Word firstWordEntry = null;

        int wordCount = 0;
        int phraseCount = 0;

        for (Word item : entries) {
            if (item.isWordType()) {
                wordCount++;
                if (recentWordEntry == null) {
                    recentWordEntry = item;
                }
                firstWordEntry = item;
            } else {
                phraseCount++;

                if (recentPhraseEntry == null) {
                    recentPhraseEntry = item;
                }
            }
        }

        // Stored before the view updates so later clicks can find the ids.
        recentWord = recentWordEntry;
        recentPhrase = recentPhraseEntry;
        firstWord = firstWordEntry;

        if (recentWord != null || recentPhrase != null) {
            updateRecentWord(recentWord);
            updateRecentPhrase(recentPhrase);
            updateFirstWord(firstWord);

            if (view != null) {
                view.showCounts(wordCount, phraseCount);
            }
        } else {
            if (view != null) {
                view.showNoData();
            }
        }
    }

    /**
     * Needs babyBirthday set and in a format LocalDate.parse accepts. The result order must match
     * formatAge's years, months, days.
     */
    private int[] computeAge(LocalDate dateTime) {
        // Period.between counts whole years, then months, then days: a date 1 year, 2 months and 5
        // days after the birthday gives {1, 2, 5}, and a date before the birthday gives negative
        // parts.
        LocalDate birthday = LocalDate.parse(babyBirthday);
        Period period = Period.between(birthday, dateTime);
        return new int[] {period.getYears(), period.getMonths(), period.getDays()};
    }

    private void fetchEntries() {
        // The result arrives through the callback below, not as a return value.
        repository.getWords(buildSelection(), null, new DataRepository.WordsCallback() {
            @Override
            public void onWordsLoaded(List<Word> entries) {
                processEntries(entries);
            }

            @Override
            public void onEmpty() {
                // Zero counts are sent before showNoData so the counters do not keep an older
                // total.
                if (view != null) {
                    view.showCounts(0, 0);
                    view.showNoData();
                }
            }
        });
    }

    /**
     * Shows the recent-phrase card with its age on the entry date, or hides the card when there is
     * no phrase.
     */
    private void updateRecentPhrase(Word entry) {
        if (entry != null) {
            String phrase = entry.getPhrase();
            String date = entry.getDate();

            String comment = entry.getComment();

            int pronunciationRate = entry.getPronunciationRate();
            int usageRate = entry.getUsageRate();

            LocalDate dateTime = LocalDate.parse(date);

            int[] ageParts = computeAge(dateTime);

            if (view != null) {
                view.showRecentPhrase(phrase, date, ageParts, comment, pronunciationRate, usageRate);
            }
        } else {
            if (view != null) {
                view.hideRecentPhrase();
            }
        }
    }

    private String buildSelection() {
        // babyId 7 gives the selection "(baby_id = 7)".
        return "(baby_id = " + babyId + ")";
    }

    /**
     * Does for the recent word what updateRecentPhrase does for the phrase; getPhrase holds the
     * word text too.
     */
    private void updateRecentWord(Word entry) {
        if (entry != null) {
            String word = entry.getPhrase();
            String date = entry.getDate();

            String comment = entry.getComment();

            int pronunciationRate = entry.getPronunciationRate();
            int usageRate = entry.getUsageRate();

            LocalDate dateTime = LocalDate.parse(date);

            int[] ageParts = computeAge(dateTime);

            if (view != null) {
                view.showRecentWord(word, date, ageParts, comment, pronunciationRate, usageRate);
            }
        } else {
            if (view != null) {
                view.hideRecentWord();
            }
        }
    }

    // Presenter

    @Override
    public void load() {
        fetchEntries();
    }

    public void setBabyId(int babyId) {
        this.babyId = babyId;
    }

    public void setBabyBirthday(String babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    /**
     * Each open method hands the view the id of an entry saved by the last processEntries, and the
     * view passes it to the host.
     */
    @Override
    public void openFirstWord() {
        if (view != null) {
            view.openEntry(firstWord.getId());
        }
    }

    @Override
    public void openRecentWord() {
        if (view != null) {
            view.openEntry(recentWord.getId());
        }
    }

    @Override
    public void openRecentPhrase() {
        if (view != null) {
            view.openEntry(recentPhrase.getId());
        }
    }

    @Override
    public void refresh() {
        if (view != null) {
            // The age as of today is sent before the entries load, so showAge does not wait for
            // the repository.
            view.showAge(computeAge(LocalDate.now()));
            load();
        }
    }
}
