package com.gmail.bigmeapps.babywords;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.gmail.bigmeapps.babywords.data.sqlite.DatabaseHelper;
import com.gmail.bigmeapps.babywords.data.sqlite.SqliteRepository;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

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
}
