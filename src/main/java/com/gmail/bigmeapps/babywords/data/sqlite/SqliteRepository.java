/*
 * Stores babies and their words in the app's SQLite database, opened through DatabaseHelper's
 * single instance. Each operation copies what it needs from its arguments on the calling thread
 * and does the database work in an AsyncTask's doInBackground. It then delivers the outcome in
 * onPostExecute on the main thread, calling the matching callback method only when a callback was
 * given. Words point to babies by the babies row's _id, which is why deleting a baby first removes
 * the words carrying that id. A single instance is created lazily and kept in a static field.
 */
package com.gmail.bigmeapps.babywords.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.common.base.Preconditions;

import com.gmail.bigmeapps.babywords.data.Baby;
import com.gmail.bigmeapps.babywords.data.Word;

import java.util.ArrayList;
import java.util.List;

public class SqliteRepository implements DataRepository {

    /**
     * Created once by getInstance. Together with DatabaseHelper's own single instance, this means
     * every caller shares one open helper.
     */
    private static SqliteRepository instance;
    private DatabaseHelper dbHelper;

    /**
     * synchronized so two threads calling at the same time cannot each create an instance. Only
     * the context from the first call is used; later contexts are ignored.
     */
    public static synchronized SqliteRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteRepository(context);
        }
        return instance;
    }

    private SqliteRepository(Context context) {
        // Throws a NullPointerException with this message for a null context, before
        // DatabaseHelper is reached.
        Preconditions.checkNotNull(context, "context cannot be null");
        dbHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    public void deleteBaby(final int babyId, final BabyDeleteCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Words are removed first, matched on their baby_id. Their count is ignored, so a
                // baby with no words still deletes normally.
                db.delete("words", "baby_id = " + babyId, null);
                // Matches the babies table's own key, the same value words.baby_id holds.
                int delCount = db.delete("babies", "_id = " + babyId, null);
                // Success depends only on the babies row. For example, deleting id 7 when three
                // words but no baby row exist removes the words and still reports failure.
                return delCount > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread; with a null callback the result is
                // discarded.
                if (callback != null) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void deleteWord(final int wordId, final WordDeleteCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The count is 0 when no word has this id, which leads to onFailure.
                int delCount = db.delete("words", "_id = " + wordId, null);
                return delCount > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void getBabyById(final int id, final BabyCallback callback) {
        // Built before the task starts and passed to the query as the whole WHERE clause, with no
        // bound arguments.
        final String selection = "(_id = " + id + ")";
        new AsyncTask<Void, Void, Baby>() {
            @Override
            protected Baby doInBackground(Void... voids) {
                // Like every method here, this one opens the writable database even though it only
                // reads.
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                final Baby baby;
                final Cursor cursor = db.query("babies", null, selection,
                        null, null, null, null);
                // Only the first matching row is used. Zero rows gives null, which onPostExecute
                // turns into onNotFound.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The constructor's second argument, the name, comes from the text baby_id
                    // column, not from the local key.
                    baby = new Baby(cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("baby_id")),
                            cursor.getString(cursor.getColumnIndex("date_of_birth")),
                            cursor.getInt(cursor.getColumnIndex("theme_id")));
                } else {
                    baby = null;
                }
                // The cursor is closed in both branches, so it is released whether or not a row
                // was found.
                if (cursor != null) {
                    cursor.close();
                }
                return baby;
            }

            @Override
            protected void onPostExecute(Baby baby) {
                super.onPostExecute(baby);
                if (callback != null) {
                    if (baby != null) {
                        callback.onBabyLoaded(baby);
                    } else {
                        callback.onNotFound();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void insertBaby(final Baby insertingBaby, final BabyInsertCallback callback) {
        // Values are read on the calling thread before the task starts, so the background work
        // never touches the Baby object itself.
        final String babyName = insertingBaby.getName();
        final String babyDob = insertingBaby.getBirthDate();
        final int babyThemeId = insertingBaby.getThemeNum();
        new AsyncTask<Void, Void, Baby>() {
            @Override
            protected Baby doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // The name goes into the text column baby_id; the generated _id comes back from
                // insert.
                cv.put("baby_id", babyName);
                cv.put("date_of_birth", babyDob);
                cv.put("theme_id", babyThemeId);
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                long newRecId = db.insert("babies", null, cv);
                // The new Baby carries the key only so onPostExecute can test it; it is not handed
                // to the callback.
                return new Baby((int) newRecId, babyName, babyDob, babyThemeId);
            }

            @Override
            protected void onPostExecute(Baby result) {
                super.onPostExecute(result);
                if (callback != null) {
                    // A failed insert's -1 stays -1 after the cast to int and reports failure. For
                    // example, an insert returning row id 1 gives onSuccess.
                    if (result.getId() != -1) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void updateBaby(final Baby updatingBaby, final BabyUpdateCallback callback) {
        // The Baby's id picks the row, and the other three values replace that row's columns.
        final int babyId = updatingBaby.getId();
        final String babyName = updatingBaby.getName();
        final String babyDob = updatingBaby.getBirthDate();
        final int babyThemeId = updatingBaby.getThemeNum();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("baby_id", babyName);
                cv.put("date_of_birth", babyDob);
                cv.put("theme_id", babyThemeId);
                // Here the id is bound as a ? argument. update returns the number of rows changed,
                // which is 0 when no row has that id.
                long updatedRecCount = db.update("babies", cv, "_id = ? ",
                        new String[]{Integer.toString(babyId)});
                return updatedRecCount > 0;
            }

            // doInBackground never publishes progress, so this override only calls the base
            // method.
            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void insertWord(final Word insertingWord, final WordInsertCallback callback) {
        // Every column value is copied from the Word up front. Its id is not read, since the table
        // assigns _id.
        final int babyId = insertingWord.getBabyId();
        final String phrase = insertingWord.getPhrase();
        final String date = insertingWord.getDate();
        final String time = insertingWord.getTime();
        final int type = insertingWord.getType();
        final int pronunciationRate = insertingWord.getPronunciationRate();
        final int usageRate = insertingWord.getUsageRate();
        final int wordCount = insertingWord.getWordCount();
        final String comment = insertingWord.getComment();
        new AsyncTask<Void, Void, Word>() {
            @Override
            protected Word doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("baby_id", babyId);
                cv.put("word_phrase", phrase);
                cv.put("date", date);
                cv.put("time", time);
                cv.put("type", type);
                cv.put("pronunciation_rate", pronunciationRate);
                cv.put("usage_rate", usageRate);
                cv.put("word_count", wordCount);
                cv.put("comment", comment);
                // This follows the same contract as insertBaby: -1 on failure, otherwise the new
                // row id, which onPostExecute checks through the Word built below.
                long newRecId = db.insert("words", null, cv);
                return  new Word((int) newRecId, babyId, date, time, phrase, type, pronunciationRate, usageRate, wordCount, comment);
            }

            @Override
            protected void onPostExecute(Word result) {
                super.onPostExecute(result);
                if (callback != null) {
                    if (result.getId() != -1) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void updateWord(final Word updatingWord, final WordUpdateCallback callback) {
        // The Word's id selects the row. All nine other fields, baby_id included, are written
        // back, so an update can also move a word to another baby.
        final int wordId = updatingWord.getId();
        final int babyId = updatingWord.getBabyId();
        final String phrase = updatingWord.getPhrase();
        final String date = updatingWord.getDate();
        final String time = updatingWord.getTime();
        final int type = updatingWord.getType();
        final int pronunciationRate = updatingWord.getPronunciationRate();
        final int usageRate = updatingWord.getUsageRate();
        final int wordCount = updatingWord.getWordCount();
        final String comment = updatingWord.getComment();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("baby_id", babyId);
                cv.put("word_phrase", phrase);
                cv.put("date", date);
                cv.put("time", time);
                cv.put("type", type);
                cv.put("pronunciation_rate", pronunciationRate);
                cv.put("usage_rate", usageRate);
                cv.put("word_count", wordCount);
                cv.put("comment", comment);
                // Zero rows changed, meaning no word has that id, reports onFailure.
                int updatedRecCount = db.update("words", cv,
                        "_id = ? ", new String[]{Integer.toString(wordId)});
                return updatedRecCount > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void getAllBabies(final BabiesCallback callback) {
        // Loads every row of babies in the order the query returns, since no sort is given. A list
        // is always returned, empty when the table has no rows.
        new AsyncTask<Void, Void, List<Baby>>() {
            @Override
            protected List<Baby> doInBackground(Void... voids) {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                final List<Baby> babies = new ArrayList<>();
                final Cursor cursor = db.query("babies", null, null,
                        null, null, null, null);
                // The getCount check guards the do-while; without it, the loop body would read
                // from an empty cursor before isAfterLast is tested.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Baby nextBaby = new Baby(cursor.getInt(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("baby_id")),
                                cursor.getString(cursor.getColumnIndex("date_of_birth")),
                                cursor.getInt(cursor.getColumnIndex("theme_id")));
                        babies.add(nextBaby);
                        // The cursor advances and then isAfterLast is tested, so the last row is
                        // added before the loop stops.
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
                if (cursor != null) {
                    cursor.close();
                }
                return babies;
            }

            @Override
            protected void onPostExecute(List<Baby> babies) {
                super.onPostExecute(babies);
                if (callback != null) {
                    // Unlike getWords, an empty list is still delivered to onBabiesLoaded rather
                    // than to a separate empty callback.
                    callback.onBabiesLoaded(babies);
                }
            }
        }.execute();
    }

    /**
     * Runs the caller's selection as the WHERE clause (null matches every word) and returns the
     * rows as Words through onWordsLoaded, or calls onEmpty when nothing matches.
     */
    @Override
    public void getWords(final String selection, final String sortOrder, final WordsCallback callback) {
        new AsyncTask<Void, Void, List<Word>>() {
            @Override
            protected List<Word> doInBackground(Void... voids) {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Lists exactly the columns the loop reads. Each column is then looked up by name,
                // so the order here does not matter.
                final String[] projection = {
                        "_id",
                        "baby_id",
                        "date",
                        "time",
                        "word_phrase",
                        "type",
                        "pronunciation_rate",
                        "usage_rate",
                        "word_count",
                        "comment"
                };
                // With no sort order given, the newest date comes first, and time breaks ties
                // within the same date.
                final String sort = sortOrder == null ?
                        "date DESC, time DESC" :
                        sortOrder;
                final List<Word> words = new ArrayList<>();
                final Cursor cursor = db.query("words", projection, selection,
                        null, null, null, sort);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        // Every type other than 1 is loaded with a word count of 1, whatever is
                        // stored; only type 1 takes word_count from the row. For example, a type 0
                        // row storing 5 comes back with a count of 1.
                        int count = 1;
                        if (type == 1) {
                            count = cursor.getInt(cursor.getColumnIndex("word_count"));
                        }
                        Word word = new Word(
                                cursor.getInt(cursor.getColumnIndex("_id")),
                                cursor.getInt(cursor.getColumnIndex("baby_id")),
                                cursor.getString(cursor.getColumnIndex("date")),
                                cursor.getString(cursor.getColumnIndex("time")),
                                cursor.getString(cursor.getColumnIndex("word_phrase")),
                                type,
                                cursor.getInt(cursor.getColumnIndex("pronunciation_rate")),
                                cursor.getInt(cursor.getColumnIndex("usage_rate")),
                                count,
                                cursor.getString(cursor.getColumnIndex("comment"))
                        );
                        words.add(word);
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
                // The cursor is closed whether or not any rows were read.
                if (cursor != null) {
                    cursor.close();
                }
                return words;
            }

            @Override
            protected void onPostExecute(List<Word> result) {
                super.onPostExecute(result);
                if (callback != null) {
                    // An empty result goes to onEmpty, so onWordsLoaded always receives at least
                    // one word.
                    if (result.size() > 0) {
                        callback.onWordsLoaded(result);
                    } else {
                        callback.onEmpty();
                    }
                }
            }
        }.execute();
    }
}
