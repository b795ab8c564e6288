/*
 * Robolectric checks of the history tab. Babies and entries are seeded through AppTest helpers,
 * MainActivity is started and switched to the history tab, and the rows bound in the RecyclerView
 * are read back as text. The single test follows a fixed order: the full list, then the word and
 * phrase filters, then a tap on a row, then a switch to a baby with no entries.
 */
package com.gmail.bigmeapps.babywords;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.babywords.addeditentry.AddEditEntryActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets the RecyclerView lay out every seeded row as a child. shownEntries counts
 * only laid-out children, so on a short screen rows could be missing from its result.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class HistoryTest extends AppTest {

    private static List<String> shownEntries(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.history_rv);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.word)).getText().toString());
        }
        return shown;
    }

    /**
     * Setting the selection only queues the spinner's callback. idle() runs it so the list is
     * refiltered before it is read.
     */
    private static void filter(MainActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.filter_spinner)).setSelection(position);
        idle();
    }

    @Test
    public void historyListsEntriesNewestFirstFiltersThemAndOpensTheTappedOne() {
        seedBaby("Mia", "2025-01-01");
        seedBaby("Leo", "2025-06-01");
        seedWord(1, "2025-10-01", "mama", 0, 3, 4, "");
        seedWord(1, "2025-12-01", "ball", 0, 5, 2, "");
        seedWord(1, "2025-11-15", "more milk please", 1, 2, 3, "");
        MainActivity activity = start();
        ((BottomNavigationView) activity.findViewById(R.id.navigation))
                .setSelectedItemId(R.id.navigation_history);
        idle();

        // Rows follow entry date, newest first (2025-12-01, 2025-11-15, 2025-10-01), not the order
        // the entries were seeded in.
        assertEquals(Arrays.asList("ball", "more milk please", "mama"), shownEntries(activity));
        filter(activity, 1);
        // Position 1 keeps only entries seeded with type 0. Position 2 keeps only the one seeded
        // with type 1.
        assertEquals(Arrays.asList("ball", "mama"), shownEntries(activity));
        filter(activity, 2);
        assertEquals(Arrays.asList("more milk please"), shownEntries(activity));

        RecyclerView list = activity.findViewById(R.id.history_rv);
        // After filter 2 the only row is "more milk please", the third entry seeded, so the
        // expected id is 3.
        list.getChildAt(0).findViewById(R.id.history_item_card).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditEntryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("EDIT_ENTRY_ID", -1));

        Spinner babies = (Spinner) activity.getSupportActionBar().getCustomView();
        // The listener is called directly with position 1, which picks Leo. Leo has no entries, so
        // the empty layout replaces the list.
        babies.getOnItemSelectedListener().onItemSelected(babies, null, 1, 1);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_entries_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.entries_layout).getVisibility());
    }
}
