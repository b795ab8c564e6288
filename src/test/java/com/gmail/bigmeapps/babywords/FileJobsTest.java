package com.gmail.bigmeapps.babywords;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gmail.bigmeapps.babywords.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileJobsTest extends AppTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private SettingsActivity settings;

    @Before
    public void babyWithEntries() {
        seedBaby("Mia", "2025-01-01");
        seedWord(1, "2025-10-01", "mama", 0, 3, 4, "");
        seedWord(1, "2025-11-15", "more milk, please", 1, 2, 5, "at breakfast");
        // A device has a Downloads folder.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("BABY_ID", 1).putExtra("BABY_NAME", "Mia");
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private void click(int card) {
        settings.findViewById(card).performClick();
        idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirmLatest() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
    }

    @Test
    public void exportAsksForThePermissionThenWritesTheEntriesAsCsv() throws Exception {
        click(R.id.settings_export_csv_card);
        assertEquals(5, shadowOf(settings).getLastRequestedPermission().requestCode);

        grantStorage();
        settings.onRequestPermissionsResult(5, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        File folder = new File(Environment.getExternalStorageDirectory(), "BabyWords");
        List<String> lines = Files.readAllLines(new File(folder, "BabyWords_Mia.csv").toPath(),
                StandardCharsets.UTF_8);
        assertEquals(5, lines.size());
        assertEquals("\"Baby Words: Mia\"", lines.get(0));
        assertTrue(lines.get(1).startsWith("##, "));
        assertEquals("", lines.get(2));
        assertTrue(lines.get(3), lines.get(3).startsWith("\"1\",\"more milk, please\",\"Phrase\","));
        assertTrue(lines.get(3), lines.get(3).endsWith(",\"2\",\"5\",\"at breakfast\""));
        assertTrue(lines.get(4), lines.get(4).startsWith("\"2\",\"mama\",\"Word\","));
        assertTrue(latestMessage().endsWith(folder.toString()));
    }

    @Test
    public void restoreBringsBackEntriesDeletedAfterTheBackup() {
        grantStorage();
        click(R.id.settings_backup_to_drive_card);
        assertEquals(settings.getString(R.string.backup_success), latestMessage());
        File[] backups = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName(), backups[0].getName().matches("BabyWordsBackup_.+_.+\\.db"));

        repository().deleteWord(1, null);
        idle();
        assertEquals(1, storedWords(1).size());

        click(R.id.settings_restore_from_drive_card);
        confirmLatest();
        confirmLatest();

        assertEquals(settings.getString(R.string.import_success), latestMessage());
        assertEquals(2, storedWords(1).size());
    }

    @Test
    public void restoreWithoutABackupSaysSo() {
        grantStorage();

        click(R.id.settings_restore_from_drive_card);
        confirmLatest();

        AlertDialog notFound = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notFound.isShowing());
        assertEquals(settings.getString(R.string.backup_not_found), ((TextView) notFound
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
