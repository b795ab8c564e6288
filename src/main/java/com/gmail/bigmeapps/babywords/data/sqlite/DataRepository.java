/*
 * Declares the asynchronous storage operations for babies and their words. Every method returns
 * void and reports its outcome only through the callback passed in. Writes report success or
 * failure, a single-baby lookup reports found or not found, and the word query separates a
 * non-empty result from an empty one.
 */
package com.gmail.bigmeapps.babywords.data.sqlite;

import com.gmail.bigmeapps.babywords.data.Baby;
import com.gmail.bigmeapps.babywords.data.Word;

import java.util.List;

public interface DataRepository {

    // Batch operations. Use 'getBabyById' to retrieve only one baby.
    void getAllBabies(BabiesCallback callback);

    void insertBaby(Baby baby, BabyInsertCallback callback);
    void updateBaby(Baby baby, BabyUpdateCallback callback);
    void deleteBaby(int babyId, BabyDeleteCallback callback);
    void getBabyById(int babyId, BabyCallback callback);

    /**
     * selection is a raw WHERE clause on the words table, and sortOrder is an ORDER BY clause.
     * When sortOrder is null, the SQLite implementation sorts newest first by date and then time.
     */
    void getWords(String selection, String sortOrder, WordsCallback callback);

    void insertWord(Word word, WordInsertCallback callback);
    void updateWord(Word word, WordUpdateCallback callback);
    void deleteWord(int wordId, WordDeleteCallback callback);

    interface BabiesCallback {
        void onBabiesLoaded(List<Baby> babies);
    }

    interface BabyInsertCallback {
        void onSuccess();
        void onFailure();
    }

    interface BabyUpdateCallback {
        void onSuccess();
        void onFailure();
    }

    interface BabyCallback {
        void onBabyLoaded(Baby baby);
        void onNotFound();
    }

    interface BabyDeleteCallback {
        void onSuccess();
        void onFailure();
    }

    interface WordsCallback {
        void onWordsLoaded(List<Word> words);
        void onEmpty();
    }

    interface WordInsertCallback {
        void onSuccess();
        void onFailure();
    }

    interface WordUpdateCallback {
        void onSuccess();
        void onFailure();
    }

    interface WordDeleteCallback {
        void onSuccess();
        void onFailure();
    }
}
