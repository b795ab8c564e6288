/*
 * Robolectric checks of MainActivity's first-run flow. With no baby stored, it opens the new-baby
 * form, and addBaby drives that form the way a user would. SettingsTest reuses addBaby, so changes
 * to the form's ids or its date picker affect both files.
 */
package com.gmail.bigmeapps.babywords;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    /** Fills the new-baby form, picking the birth date in its date picker, and saves it. */
    static void addBaby(MainActivity activity, String name, LocalDate birthDate) {
        ((EditText) activity.findViewById(R.id.new_baby_name)).setText(name);
        // Clicking the date field opens a DatePickerDialog, and ShadowDialog hands back the latest
        // dialog shown.
        activity.findViewById(R.id.new_baby_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so one is subtracted from the month value; March is
        // passed as 2.
        picker.updateDate(birthDate.getYear(), birthDate.getMonthValue() - 1,
                birthDate.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the picker's callback fill the date field before the form is saved.
        idle();
        activity.findViewById(R.id.save_baby_button).performClick();
        idle();
    }

    @Test
    public void freshInstallStartsOnTheNewBabyForm() {
        MainActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_baby_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void savedBabyBecomesCurrentAndTheSameBabyIsRefused() {
        MainActivity activity = start();
        // Going three months and four days back keeps the age text starting with "3 months" on any
        // day the test runs.
        LocalDate birthDate = LocalDate.now().minusMonths(3).minusDays(4);

        addBaby(activity, "Mia", birthDate);

        assertEquals(View.GONE, activity.findViewById(R.id.new_baby_layout).getVisibility());
        String age = ((TextView) activity.findViewById(R.id.ageTv)).getText().toString();
        assertTrue(age, age.startsWith("3 months"));

        Spinner babies = (Spinner) activity.getSupportActionBar().getCustomView();
        // One saved baby gives two spinner entries. The entry at position 1 opens the new-baby
        // form again.
        assertEquals(2, babies.getCount());
        babies.getOnItemSelectedListener().onItemSelected(babies, null, 1, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_baby_layout).getVisibility());

        addBaby(activity, "Mia", birthDate);

        // A second baby with the same name and birth date is refused with a toast naming both, and
        // the spinner keeps its two entries.
        assertEquals(activity.getString(R.string.baby_already_added, "Mia", birthDate.toString()),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, babies.getCount());
    }
}
