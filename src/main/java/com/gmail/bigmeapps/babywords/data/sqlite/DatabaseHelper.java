package com.gmail.bigmeapps.babywords.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single process-wide helper, so every caller shares one SQLiteOpenHelper for BabyWords.db.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "BabyWords.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number rises above the stored version;
     * onUpgrade leaves the schema as it is.
     */
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            // Only the first caller's context is used; later calls return this instance whatever
            // context they pass.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static getInstance() method.
     */
    private DatabaseHelper (Context context) {
        super (context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // babies.baby_id holds the baby's name. babies._id is the local key that words.baby_id
        // stores, and deleteBaby removes words by it.
        db.execSQL("CREATE TABLE babies (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "baby_id TEXT NOT NULL, " +
                "date_of_birth TEXT NOT NULL, " +
                "theme_id INTEGER NOT NULL" +
                ");");

        // The rate and count columns and word_phrase may be null; only date, time, type and
        // baby_id are required.
        db.execSQL("CREATE TABLE words (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "baby_id INTEGER NOT NULL, " +
                "date TEXT NOT NULL, " +
                "time TEXT NOT NULL, " +
                "word_phrase TEXT, " +
                "type INTEGER NOT NULL, " +
                "pronunciation_rate INTEGER, " +
                "usage_rate INTEGER, " +
                "word_count INTEGER, " +
                "comment TEXT" +
                ");");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
