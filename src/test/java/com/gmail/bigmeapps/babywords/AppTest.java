package com.gmail.bigmeapps.babywords;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.gmail.bigmeapps.babywords.data.Baby;
import com.gmail.bigmeapps.babywords.data.Word;
import com.gmail.bigmeapps.babywords.data.sqlite.DatabaseHelper;
import com.gmail.bigmeapps.babywords.data.sqlite.SqliteRepository;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: each test starts as a fresh install (the app's singletons are
 * dropped, so they open this test's database and settings), AsyncTasks run at once and
 * {@link #idle()} delivers what the main thread has queued.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshInstall() throws Exception {
        for (Class<?> singleton : new Class<?>[]{SqliteRepository.class, DatabaseHelper.class,
                AppSettings.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MainActivity.isPro = false;
        BillingClient.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static SqliteRepository repository() {
        return SqliteRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a baby with theme 0; in a fresh database the first one gets id 1. */
    protected static void seedBaby(String name, String birthDate) {
        repository().insertBaby(new Baby(name, birthDate, 0), null);
        idle();
    }

    /** Stores an entry at 10:00 the way AddEditEntryPresenterImpl builds it; ids count from 1. */
    protected static void seedWord(int babyId, String date, String phrase, int type,
            int pronunciation, int usage, String comment) {
        int wordCount = type == 1 ? phrase.split(" ").length : 1;
        repository().insertWord(new Word(babyId, date, "10:00", phrase, type, pronunciation,
                usage, wordCount, comment), null);
        idle();
    }

    /** The entries stored for a baby, newest first, read through the app's repository. */
    protected static List<Word> storedWords(int babyId) {
        final List<Word> stored = new ArrayList<>();
        repository().getWords("(baby_id = " + babyId + ")", null,
                new com.gmail.bigmeapps.babywords.data.sqlite.DataRepository.WordsCallback() {
                    @Override
                    public void onWordsLoaded(List<Word> words) {
                        stored.addAll(words);
                    }

                    @Override
                    public void onEmpty() {
                    }
                });
        idle();
        return stored;
    }
}
