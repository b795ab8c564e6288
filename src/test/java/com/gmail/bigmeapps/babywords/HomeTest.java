/*
 * Robolectric checks of the home screen that MainActivity shows on start. The first test seeds one
 * baby with two type-0 entries and one type-1 entry. It reads the counts, the newest word with its
 * comment, the newest phrase and the earliest word, then taps the word card. The second test
 * rewrites the installation date and use count in AppSettings before each start() to find when the
 * rate card appears.
 */
package com.gmail.bigmeapps.babywords;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gmail.bigmeapps.babywords.addeditentry.AddEditEntryActivity;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsCountsNewestEntriesFirstWordAndOpensTheTappedWord() {
        seedBaby("Mia", "2025-01-01");
        seedWord(1, "2025-10-01", "mama", 0, 3, 4, "");
        seedWord(1, "2025-12-01", "ball", 0, 5, 2, "at the park");
        seedWord(1, "2025-11-15", "more milk please", 1, 2, 3, "");

        MainActivity activity = start();

        // Type 0 entries count as words and type 1 as phrases: mama and ball give 2, and more milk
        // please gives 1.
        assertEquals("2", text(activity, R.id.word_count_tv));
        assertEquals("1", text(activity, R.id.phrase_count_tv));
        assertEquals("ball", text(activity, R.id.word));
        assertEquals("at the park", text(activity, R.id.word_comment));
        assertEquals("more milk please", text(activity, R.id.phrase));
        // The first word is the earliest-dated one, 2025-10-01, not the newest.
        assertEquals("mama", text(activity, R.id.first_word));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_word_card).getVisibility());

        activity.findViewById(R.id.word_card).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditEntryActivity.class.getName(), opened.getComponent().getClassName());
        // ball was the second entry seeded, so it carries id 2. BABY_ID 1 is Mia, the only baby.
        assertEquals(2, opened.getIntExtra("EDIT_ENTRY_ID", -1));
        assertEquals(1, opened.getIntExtra("BABY_ID", -1));
    }

    @Test
    public void ratePromptNeedsTwoDaysSinceInstallationAndMoreThanFiveUses() {
        seedBaby("Mia", "2025-01-01");
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());

        // One day since installation keeps the card hidden even with 10 uses.
        settings.putString("installation_date", LocalDate.now().minusDays(1).toString());
        settings.putInt("use_count", 10);
        assertEquals(View.GONE, start().findViewById(R.id.rate_card).getVisibility());

        settings.putString("installation_date", LocalDate.now().minusDays(2).toString());
        // Two days since installation are enough, but a use count of 4 still hides the card; a
        // count of 5 shows it.
        settings.putInt("use_count", 4);
        assertEquals(View.GONE, start().findViewById(R.id.rate_card).getVisibility());

        settings.putInt("use_count", 5);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rate_card).getVisibility());

        // After yes and then no thanks, a fresh start() no longer shows the card, so the answer is
        // kept beyond this activity.
        activity.findViewById(R.id.yes_button).performClick();
        activity.findViewById(R.id.no_thanks_rate1_button).performClick();
        assertEquals(View.GONE, start().findViewById(R.id.rate_card).getVisibility());
    }
}
