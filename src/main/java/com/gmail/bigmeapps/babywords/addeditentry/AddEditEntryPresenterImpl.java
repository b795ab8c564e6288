/*
 * Holds the state of one add/edit screen: entryId -1 means a new entry, and any other value names
 * an existing row of the given baby. load fills the view either with current values or with the
 * stored row, keeping the loaded Word so updateEntry can skip writing when nothing changed.
 * saveEntry sends the form to an insert or an update, onPhraseChanged and onDateChanged keep the
 * word count and the age up to date, and deleteEntry removes the row. The age is computed as a
 * years, months and days Period from dateOfBirth to the entry date.
 */
package com.gmail.bigmeapps.babywords.addeditentry;

import com.gmail.bigmeapps.babywords.data.Word;
import com.gmail.bigmeapps.babywords.data.sqlite.DataRepository;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.Period;

import java.util.List;

/**
 * Mediates between the add/edit view and DataRepository. Results end the screen through
 * view.finishWithResult: -1 after a successful insert, update or delete, and 0 after a failure or an
 * unchanged edit.
 */
public class AddEditEntryPresenterImpl implements AddEditEntryPresenter {

    private int entryId;

    private int babyId;

    /**
     * Row kept by loadEntry; it stays null for a new entry and is compared with the edited values
     * in updateEntry.
     */
    private Word entry;

    private DataRepository repository;

    private AddEditEntryView view;

    /**
     * yyyy-mm-dd string parsed in calculateAge as the start of the age Period.
     */
    private String dateOfBirth;

    public AddEditEntryPresenterImpl(final int entryId, final int babyId, final String dateOfBirth,
            final DataRepository repository, final AddEditEntryView view) {
        this.entryId = entryId;
        this.babyId = babyId;
        this.dateOfBirth = dateOfBirth;
        com.google.common.base.Preconditions.checkNotNull(repository, "mRepository can not be null");
        this.repository = repository;
        com.google.common.base.Preconditions.checkNotNull(view, "mView can not be null");
        this.view = view;
        // Registers itself with the view, so the view gets its presenter only once this
        // constructor runs.
        view.setPresenter(this);
    }

    /**
     * Splits on runs of non-word characters, so "big red ball" and "big, red ball!" both count 3.
     * A leading separator adds an empty first element, so " hi" counts 2, while trailing
     * separators are dropped; the fragment passes trimmed text.
     */
    private int countWords(String phrase) {
        if (phrase == null || phrase.isEmpty()) {
            return 0;
        }

        return phrase.split("\\W+").length;
    }

    private void saveNewEntry(final String name, final int type, final int pronunciation,
            final int usage, final String comment, final String date, final String time) {
        // An empty name is refused with a message and the screen stays open.
        if (name.isEmpty()) {
            if (view != null) {
                view.showNotSaved();
            }
        } else {
            // Type 1 is the phrase type sent by the view; words always count as 1.
            int wordCount = 1;
            if (type == 1) {
                wordCount = countWords(name);
            }
            Word newEntry = new Word(babyId, date, time, name, type, pronunciation, usage,
                    wordCount, comment);
            repository.insertWord(newEntry, new DataRepository.WordInsertCallback() {

                @Override
                public void onSuccess() {
                    view.finishWithResult(-1);
                }

                @Override
                public void onFailure() {
                    view.finishWithResult(0);
                }
            });
        }
    }

    private boolean isNewEntry() {
        return entryId == -1;
    }

    private int[] calculateAge(final LocalDate date) {
        // Period.between counts whole years, then months, then the remaining days, so an entry
        // date 1 year, 2 months and 5 days after the birth date gives {1, 2, 5}; a date before
        // birth gives negative parts.
        Period period = Period.between(LocalDate.parse(dateOfBirth), date);
        int years = period.getYears();
        int months = period.getMonths();
        int days = period.getDays();
        return new int[]{years, months, days};
    }

    private void loadEntry() {
        // Both values are ints, so the clause is built by concatenation and no selection arguments
        // are passed.
        String where = "(baby_id = " + babyId + " AND _id = " + entryId + ")";

        repository.getWords(where, null, new DataRepository.WordsCallback() {
            @Override
            public void onWordsLoaded(final List<Word> result) {
                Word loadedEntry = result.get(0);

                if (loadedEntry != null) {
                    entry = loadedEntry;
                    String name = entry.getPhrase();
                    String dateString = entry.getDate();
                    String time = entry.getTime();
                    String comment = entry.getComment();

                    // The stored date and time are the ISO strings written by saveEntry, so
                    // LocalDate.parse and LocalTime.parse read them back.
                    int[] ageData = calculateAge(LocalDate.parse(dateString));

                    boolean wordFlag = entry.isWordType();
                    int pronunciation = entry.getPronunciationRate();
                    int usage = entry.getUsageRate();

                    if (view != null) {
                        view.setPhrase(name);
                        view.setWordType(wordFlag);
                        // The count is shown only for phrases; for words the word button's
                        // listener keeps it hidden.
                        if (!wordFlag) {
                            view.showWordCount(entry.getWordCount());
                        }
                        view.setDateTime(LocalDate.parse(dateString), LocalTime.parse(time));
                        view.setComment(comment);
                        view.showAge(ageData);

                        // Ratings outside 1..5 leave the rating bars untouched
                        if (pronunciation >= 1 && pronunciation <= 5) {
                            view.setPronunciationRate(pronunciation);
                        }

                        if (usage >= 1 && usage <= 5) {
                            view.setUsageRate(usage);
                        }
                    }
                }
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    private void updateEntry(final String name, final int type, final int pronunciation,
            final int usage, final String comment, final String date, final String time) {
        if (name.isEmpty()) {
            if (view != null) {
                view.showNotSaved();
            }
        } else {
            // Same word-count rule as saveNewEntry.
            int wordCount = 1;
            if (type == 1) {
                wordCount = countWords(name);
            }
            // Carries entryId so the repository can target the existing row.
            Word updatedEntry = new Word(entryId, babyId, date, time, name, type, pronunciation,
                    usage, wordCount, comment);
            // Nothing changed, so there is nothing to write; entry is null until loadEntry has
            // found the row, and then the update is tried.
            if (updatedEntry.equals(entry)) {
                if (view != null) {
                    view.finishWithResult(0);
                }
            } else {
                repository.updateWord(updatedEntry, new DataRepository.WordUpdateCallback() {

                    @Override
                    public void onSuccess() {
                        view.finishWithResult(-1);
                    }

                    @Override
                    public void onFailure() {
                        view.finishWithResult(0);
                    }
                });
            }
        }
    }

    @Override
    public void load() {
        if (!isNewEntry()) {
            loadEntry();
        } else {
            // A new entry starts as a word at the current date and time, with the age worked out
            // for today.
            view.setDateTime(LocalDate.now(), LocalTime.now());
            view.setWordType(true);
            int[] ageData = calculateAge(LocalDate.now());
            view.showAge(ageData);
        }
    }

    @Override
    public void onDateChanged(final LocalDate date) {
        // Called by the fragment after each date pick so the shown age matches the chosen day.
        int[] ageData = calculateAge(date);
        if (view != null) {
            view.showAge(ageData);
        }
    }

    @Override
    public void saveEntry(final String name, final int type, final int pronunciation,
            final int usage, final String comment, final String date, final String time) {
        if (isNewEntry()) {
            saveNewEntry(name, type, pronunciation, usage, comment, date, time);
        } else {
            updateEntry(name, type, pronunciation, usage, comment, date, time);
        }
    }

    @Override
    public void onPhraseChanged(final String namePhrase) {
        // The count goes straight back to the view; nothing is stored here.
        int words = countWords(namePhrase);
        if (view != null) {
            view.showWordCount(words);
        }
    }

    @Override
    public void deleteEntry() {
        // Deletes by entryId. finishWithResult then finishes the activity with -1 on success or 0 on failure.
        repository.deleteWord(entryId, new DataRepository.WordDeleteCallback() {

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.finishWithResult(-1);
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.finishWithResult(0);
                }
            }
        });
    }
}
