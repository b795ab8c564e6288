/*
 * Robolectric checks of the statistics tab. Setup seeds one baby and five entries dated relative
 * to today, three of type 0 and two of type 1, and opens the tab. Each test then reads the counts
 * and averages shown as text, along with the series of two GraphView charts. Periods come from a
 * spinner; position 5 opens a dialog for a custom range, and the chosen range shows on a period
 * button.
 */
package com.gmail.bigmeapps.babywords;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jjoe64.graphview.GraphView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w360dp-h2000dp")
public class StatisticsTest extends AppTest {

    /**
     * Dates are fixed relative to the day the class loads, so the expected counts hold on any day
     * the tests run.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private MainActivity activity;

    @Before
    public void entriesOnSeveralDates() {
        seedBaby("Mia", TODAY.minusYears(2).toString());
        // The fourth seedWord argument is 0 for a word and 1 for a phrase. The expected averages
        // below match the fifth argument as the pronunciation rate and the sixth as the usage
        // rate.
        seedWord(1, TODAY.minusDays(100).toString(), "mama", 0, 2, 1, "");
        seedWord(1, TODAY.minusDays(20).toString(), "ball", 0, 4, 2, "");
        seedWord(1, TODAY.minusDays(3).toString(), "dog", 0, 5, 5, "");
        seedWord(1, TODAY.minusDays(50).toString(), "bye bye", 1, 0, 0, "");
        seedWord(1, TODAY.minusDays(1).toString(), "more milk", 1, 3, 1, "");
        activity = start();
        ((BottomNavigationView) activity.findViewById(R.id.navigation))
                .setSelectedItemId(R.id.navigation_statistics);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertShown(String totalWords, String totalPhrases, String newWords,
            String newPhrases, String newWordPronunciation, String newPhraseUsage) {
        assertEquals(totalWords, text(R.id.word_count_total_tv));
        assertEquals(totalPhrases, text(R.id.phrase_count_total_tv));
        assertEquals(newWords, text(R.id.new_words_count_tv));
        assertEquals(newPhrases, text(R.id.new_phrases_count_tv));
        assertEquals(newWordPronunciation, text(R.id.new_word_pronunciation_rate_tv));
        assertEquals(newPhraseUsage, text(R.id.new_phrase_usage_rate_tv));
    }

    private void choosePeriod(int position) {
        ((Spinner) activity.findViewById(R.id.period_spinner)).setSelection(position);
        idle();
    }

    @Test
    public void countsAveragesAndGraphsFor7DaysAndTheWholeTime() {
        // Position 0 covers the last seven days. Only dog (3 days ago) and more milk (1 day ago)
        // are new, giving a word pronunciation of 5 and a phrase usage of 1.
        assertShown("3", "2", "1", "1", "5.00", "1.00");
        // Whole-history word averages are (2+4+5)/3 = 3.67 for pronunciation and (1+2+5)/3 = 2.67
        // for usage.
        assertEquals("3.67", text(R.id.word_total_pronunciation_rate_tv));
        assertEquals("2.67", text(R.id.word_total_usage_rate_tv));
        // Phrase pronunciation 3.00 is 3/1: the phrase seeded with 0 and 0 does not enter the
        // average.
        assertEquals("3.00", text(R.id.phrase_total_pronunciation_rate_tv));
        assertEquals(2, ((GraphView) activity.findViewById(R.id.new_count_graph)).getSeries().size());
        assertEquals(2, ((GraphView) activity.findViewById(R.id.total_count_graph)).getSeries().size());

        // Position 4 spans all entries, so all three words and both phrases count as new. Phrase
        // usage 1.00 again leaves out the zero.
        choosePeriod(4);

        assertShown("3", "2", "3", "2", "3.67", "1.00");
        GraphView total = activity.findViewById(R.id.total_count_graph);
        // The first total series peaks at 3, the total word count.
        assertEquals(3.0, total.getSeries().get(0).getHighestValueY(), 0);
    }

    @Test
    public void aTotalOnAMultipleOfFiveKeepsItAsTheTopWithFiveLabels() {
        // Twelve more words dated two days back raise the total to 15, a multiple of five.
        for (int i = 0; i < 12; i++) {
            seedWord(1, TODAY.minusDays(2).toString(), "word " + i, 0, 3, 3, "");
        }
        activity = start();
        ((BottomNavigationView) activity.findViewById(R.id.navigation))
                .setSelectedItemId(R.id.navigation_statistics);
        idle();

        GraphView total = activity.findViewById(R.id.total_count_graph);
        assertEquals(15.0, total.getSeries().get(0).getHighestValueY(), 0);
        // 15 stays the top of the axis and is divided by five vertical labels.
        assertEquals(15.0, total.getViewport().getMaxY(false), 0);
        assertEquals(5, total.getGridLabelRenderer().getNumVerticalLabels());
    }

    @Test
    public void customPeriodRefusesAnEndBeforeItsStartAndAppliesAValidOne() {
        DateTimeFormatter format = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        choosePeriod(5);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChoosePeriodDialog")).getDialog();
        EditText start = dialog.findViewById(R.id.start_date_et);
        EditText end = dialog.findViewById(R.id.end_date_et);

        // Dates are typed in the short localized format that the dialog reads back.
        start.setText(TODAY.minusDays(2).format(format));
        end.setText(TODAY.minusDays(25).format(format));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An end before the start puts an error on the start field, and the dialog stays open.
        assertEquals(activity.getString(R.string.error_period_end_precedes_start), start.getError());
        assertTrue(dialog.isShowing());

        start.setText(TODAY.minusDays(25).format(format));
        end.setText(TODAY.minusDays(2).format(format));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(!dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.period_button).getVisibility());
        DateTimeFormatter button = DateTimeFormatter.ofPattern("dd LLL");
        // The button shows both ends in "dd LLL" form, joined by " - ".
        assertEquals(TODAY.minusDays(25).format(button) + " - " + TODAY.minusDays(2).format(button),
                text(R.id.period_button));
        // For 25 to 2 days ago, totals count entries up to the end date: 3 words (mama, ball, dog)
        // and 1 phrase (bye bye). The new words are ball and dog, with pronunciation (4+5)/2 =
        // 4.50. No phrase falls in the range, so phrase usage shows "--".
        assertShown("3", "1", "2", "0", "4.50", "--");

        activity.findViewById(R.id.period_button).performClick();
        idle();
        AlertDialog again = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChoosePeriodDialog")).getDialog();
        assertNotNull(again);
        // Cancelling the reopened dialog puts the spinner back on position 0, and the seven-day
        // figures return.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, ((Spinner) activity.findViewById(R.id.period_spinner)).getSelectedItemPosition());
        assertShown("3", "2", "1", "1", "5.00", "1.00");
    }
}
