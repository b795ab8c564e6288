/*
 * Robolectric checks of SettingsActivity, opened each time from MainActivity's settings menu so
 * its result goes back the way the app delivers it. Setup seeds Mia and Leo, starts MainActivity
 * and keeps the intent it started for a result. openSettings builds SettingsActivity from that
 * intent, and returnToMain leaves it and feeds its result code back to MainActivity. storedBaby
 * reads the database through the repository callback, apart from the screens. The tests cover
 * renaming, the birth date, themes for free and pro users, and deleting babies down to none.
 */
package com.gmail.bigmeapps.babywords;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.gmail.bigmeapps.babywords.data.Baby;
import com.gmail.bigmeapps.babywords.data.sqlite.DataRepository;
import com.gmail.bigmeapps.babywords.settings.SettingsActivity;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * The single MainActivity that every test's settings screens report back to.
     */
    private ActivityController<MainActivity> main;
    /**
     * Reused by every openSettings call. A test that starts settings again from MainActivity must
     * replace it.
     */
    private Intent settingsIntent;

    @Before
    public void babiesAndSettings() {
        seedBaby("Mia", "2025-01-01");
        seedBaby("Leo", "2025-06-01");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        settingsIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
    }

    /**
     * Set by openSettings and read by returnToMain, so openSettings must run first. After
     * recreate() the controller yields the new instance.
     */
    private ActivityController<SettingsActivity> settingsController;

    /**
     * Deletes whichever baby the settings screen shows, confirms the deletion, and returns to
     * MainActivity with the result.
     */
    private void deleteCurrentBaby() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_delete_account_card).performClick();
        // The confirmation is the latest dialog shown, and its positive button performs the
        // deletion.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        returnToMain();
    }

    private SettingsActivity openSettings() {
        settingsController = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        idle();
        return settingsController.get();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle() runs the click's queued work so its effects can be asserted right after.
        idle();
    }

    private static Baby storedBaby(int id) {
        // An anonymous callback can only write to an effectively final local, so the result goes
        // into a one-element array.
        final Baby[] found = new Baby[1];
        repository().getBabyById(id, new DataRepository.BabyCallback() {
            @Override
            public void onBabyLoaded(Baby baby) {
                found[0] = baby;
            }

            @Override
            public void onNotFound() {
            }
        });
        // The repository answers through the callback, so idle() runs it before the slot is read.
        // If onNotFound fires, the slot stays null, which is what a deleted baby gives.
        idle();
        return found[0];
    }

    /** Leaves the settings (now maybe recreated) with the back button, as a user would. */
    private void returnToMain() {
        SettingsActivity settings = settingsController.get();
        // Deleting finishes the screen by itself, so back is pressed only when the screen is still
        // open.
        if (!settings.isFinishing()) {
            settings.onBackPressed();
        }
        // MainActivity gets the same result code the settings screen set, as it would from the
        // system.
        shadowOf(main.get()).receiveResult(settingsIntent, shadowOf(settings).getResultCode(),
                null);
        idle();
    }

    @Test
    public void renameRefusesAnEmptyNameAndStoresANewOne() {
        SettingsActivity settings = openSettings();
        // The action bar title shows the current baby, Mia, the first one seeded.
        assertEquals("Mia", settings.getSupportActionBar().getTitle());

        settings.findViewById(R.id.settings_name_card).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("EditNameDialogFragment")).getDialog();
        EditText name = dialog.findViewById(R.id.edit_name_et);
        name.setText("");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // An empty name keeps the dialog open and puts the required-field error on the input
        // layout.
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.required_field),
                ((com.google.android.material.textfield.TextInputLayout)
                        dialog.findViewById(R.id.edit_name_text_input)).getError());

        name.setText("Maya");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The new name is stored for baby 1 and shown in both cards and in the title.
        assertEquals("Maya", storedBaby(1).getName());
        assertEquals("Maya", ((TextView) settings.findViewById(R.id.settings_name_tv)).getText());
        assertEquals("Maya", ((TextView) settings.findViewById(R.id.settings_delete_account_tv)).getText());
        assertEquals("Maya", settings.getSupportActionBar().getTitle());
    }

    @Test
    public void renameStillSavesAfterTheScreenIsRecreated() {
        openSettings().findViewById(R.id.settings_name_card).performClick();
        idle();
        // recreate() rebuilds the activity and its fragments. The dialog must then be looked up
        // again by tag on the new instance.
        settingsController.recreate();
        idle();
        SettingsActivity settings = settingsController.get();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("EditNameDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_name_et)).setText("Maya");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Maya", storedBaby(1).getName());
        assertEquals("Maya", ((TextView) settings.findViewById(R.id.settings_name_tv)).getText());
    }

    @Test
    public void birthDateIsStoredAndShown() {
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.settings_date_card).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2 is March in DatePicker's zero-based months, so the stored value is
        // 2025-03-03.
        picker.updateDate(2025, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("2025-03-03", storedBaby(1).getBirthDate());
        // The screen shows the short localized format, while the store holds the ISO date.
        assertEquals(LocalDate.of(2025, 3, 3).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)),
                ((TextView) settings.findViewById(R.id.settings_date_tv)).getText().toString());
    }

    @Test
    public void chosenThemeIsStoredAndMainActivityShowsIt() {
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.settings_theme_card).performClick();
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        // A free user sees five theme entries.
        assertEquals(5, themes.getListView().getCount());
        themes.getListView().setItemChecked(2, true);
        press(themes, DialogInterface.BUTTON_POSITIVE);

        assertEquals(2, storedBaby(1).getThemeNum());
        // The chosen theme is kept both on the baby and as the app-wide current theme.
        assertEquals(2, AppSettings.getInstance(settings).getInt("current_theme_num"));
        returnToMain();
        TypedValue primary = new TypedValue();
        main.get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // Theme 2 is expected to resolve colorPrimary to blue_500 once MainActivity has received
        // the settings result.
        assertEquals(ContextCompat.getColor(main.get(), R.color.blue_500), primary.data);
    }

    @Test
    public void freeThemeListEndsWithTheProVersionAndAProUserGetsAllThemes() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_theme_card).performClick();
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 4, the last of the five entries, opens the pro-version dialog instead of applying
        // a theme, and the stored theme stays 0.
        themes.getListView().setItemChecked(4, true);
        press(themes, DialogInterface.BUTTON_POSITIVE);

        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("ProVersionDialogFragment"));
        assertEquals(0, storedBaby(1).getThemeNum());

        // With is_pro set, a fresh settings screen lists eleven themes.
        AppSettings.getInstance(settings).putBoolean("is_pro", true);
        settings = openSettings();
        settings.findViewById(R.id.settings_theme_card).performClick();
        assertEquals(11, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void deletedBabyIsGoneAndMainActivityShowsTheOtherOne() {
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.settings_delete_account_card).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation message names the baby being deleted.
        assertEquals(settings.getString(R.string.delete_account_name, "Mia"),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(null, storedBaby(1));
        returnToMain();
        Spinner babies = (Spinner) main.get().getSupportActionBar().getCustomView();
        // After Mia is gone, the spinner still has two entries (Leo plus the extra entry), and Leo
        // is selected.
        assertEquals(2, babies.getCount());
        assertEquals("Leo", babies.getSelectedItem());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void afterTheLastBabyIsDeletedTheSameBabyCanBeAddedAgain() {
        // The first delete removes Mia. Settings is then started again from MainActivity, so the
        // intent is captured afresh before Leo is deleted.
        deleteCurrentBaby();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        settingsIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        deleteCurrentBaby();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.new_baby_layout).getVisibility());

        // With no baby left, the same name and birth date as the deleted Leo are accepted.
        MainActivityTest.addBaby(main.get(), "Leo", LocalDate.of(2025, 6, 1));

        assertEquals(View.GONE, main.get().findViewById(R.id.new_baby_layout).getVisibility());
        Spinner babies = (Spinner) main.get().getSupportActionBar().getCustomView();
        assertEquals("Leo", babies.getSelectedItem());
    }
}
