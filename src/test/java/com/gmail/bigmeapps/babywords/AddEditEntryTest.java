package com.gmail.bigmeapps.babywords;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.gmail.bigmeapps.babywords.addeditentry.AddEditEntryActivity;
import com.gmail.bigmeapps.babywords.data.Word;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddEditEntryTest extends AppTest {

    @Before
    public void baby() {
        seedBaby("Mia", "2025-01-01");
    }

    private static AddEditEntryActivity open(int entryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditEntryActivity.class)
                .putExtra("BABY_ID", 1).putExtra("BABY_NAME", "Mia")
                .putExtra("BABY_DATE", "2025-01-01");
        if (entryId != -1) {
            intent.putExtra("EDIT_ENTRY_ID", entryId);
        }
        AddEditEntryActivity activity =
                Robolectric.buildActivity(AddEditEntryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void save(AppCompatActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    @Test
    public void newPhraseIsStoredWithItsRatingsCommentAndWordCount() {
        AddEditEntryActivity activity = open(-1);
        assertEquals(activity.getString(R.string.add_entry), activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.phrase_radio_btn).performClick();
        ((EditText) activity.findViewById(R.id.word_phrase_et)).setText("more milk, please");
        ((RatingBar) activity.findViewById(R.id.pronunciation_rating_bar)).setRating(4);
        ((RatingBar) activity.findViewById(R.id.usage_rating_bar)).setRating(2);
        ((EditText) activity.findViewById(R.id.comment_et)).setText("at breakfast");
        save(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Word stored = storedWords(1).get(0);
        assertEquals("more milk, please", stored.getPhrase());
        assertEquals(1, stored.getType());
        assertEquals(4, stored.getPronunciationRate());
        assertEquals(2, stored.getUsageRate());
        assertEquals(3, stored.getWordCount());
        assertEquals("at breakfast", stored.getComment());
    }

    @Test
    public void emptyTextIsRefused() {
        AddEditEntryActivity activity = open(-1);

        save(activity);

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.entry_was_not_saved),
                ShadowToast.getTextOfLatestToast());
        assertTrue(storedWords(1).isEmpty());
    }

    @Test
    public void editedEntryIsUpdatedAndAnUnchangedOneIsNot() {
        seedWord(1, "2025-10-01", "mama", 0, 3, 4, "first");

        AddEditEntryActivity unchanged = open(1);
        assertEquals("mama", ((EditText) unchanged.findViewById(R.id.word_phrase_et)).getText().toString());
        save(unchanged);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
        assertTrue(unchanged.isFinishing());

        AddEditEntryActivity edited = open(1);
        ((EditText) edited.findViewById(R.id.word_phrase_et)).setText("mummy");
        save(edited);
        assertEquals(Activity.RESULT_OK, shadowOf(edited).getResultCode());
        List<Word> stored = storedWords(1);
        assertEquals(1, stored.size());
        assertEquals("mummy", stored.get(0).getPhrase());
        assertEquals("2025-10-01", stored.get(0).getDate());
        assertEquals(3, stored.get(0).getPronunciationRate());
        assertEquals("first", stored.get(0).getComment());
    }

    @Test
    public void deletedEntryIsGone() {
        seedWord(1, "2025-10-01", "mama", 0, 3, 4, "");
        AddEditEntryActivity activity = open(1);

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(storedWords(1).isEmpty());
    }
}
