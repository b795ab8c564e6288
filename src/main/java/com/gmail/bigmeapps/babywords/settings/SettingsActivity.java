/*
 * Hosts the settings screen: it applies the stored theme, titles the action bar with the baby's
 * name from the intent, attaches a SettingsFragment and binds a SettingsPresenter to it with the
 * SQLite repository. Fragment callbacks come back here for CSV export, database backup and
 * restore, and each first asks for storage permission; the permission result resumes the same step
 * by request code 5, 6 or 7. The file work runs in AsyncTask subclasses that copy bytes off the
 * main thread and report in dialogs from onPostExecute. Backups go to the public Download folder,
 * restore lists them there, and exports go to a BabyWords folder on external storage. It also
 * lends a lazily built BillingManager and, on a premium purchase, stores the pro flags and closes
 * with RESULT_OK.
 */
package com.gmail.bigmeapps.babywords.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.gmail.bigmeapps.babywords.R;
import com.gmail.bigmeapps.babywords.billing.BillingManager;
import com.gmail.bigmeapps.babywords.billing.BillingManagerProvider;
import com.gmail.bigmeapps.babywords.data.Word;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;
import com.gmail.bigmeapps.babywords.data.sqlite.DatabaseHelper;
import com.gmail.bigmeapps.babywords.data.sqlite.SqliteRepository;
import com.gmail.bigmeapps.babywords.util.FragmentHelper;
import com.gmail.bigmeapps.babywords.util.TimeFormatHelper;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements
        SettingsFragment.OnSettingsInteractionListener, BillingManagerProvider, BillingManager.PurchaseListener {

    /**
     * Settings store read for the theme number and written with the pro flags.
     */
    private AppSettings preferences;
    /**
     * Rebuilt on every onCreate; used again after a write grant to restart the CSV export.
     */
    private SettingsPresenter presenter;
    /**
     * Null until getBillingManager first runs, so onDestroy disconnects it only if it was made.
     */
    private BillingManager billingManager;
    /**
     * Null when the theme gives no action bar; onCreate checks for that before setting the title.
     */
    private ActionBar actionBar;

    /**
     * Set in onCreate from the device's 12/24-hour setting; ExportTask and BackupTask read it, and
     * both start only from callbacks after onCreate.
     */
    private DateTimeFormatter timeFormat;
    /**
     * Localized short date style, used for the date column of the CSV.
     */
    private DateTimeFormatter shortDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // My app theme
        preferences = AppSettings.getInstance(this);
        // A stored -1 is treated as no choice yet: 0 is saved and used.
        int currentThemeNum = preferences.getInt("current_theme_num");
        if (currentThemeNum == -1) {
            currentThemeNum = 0;
            preferences.putInt("current_theme_num", currentThemeNum);
        }
        // setTheme has to come before super.onCreate and setContentView, or the views inflate with
        // the manifest theme.
        applyTheme(currentThemeNum);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Receive Baby Id and set the baby name.
        Intent intent = getIntent();
        // -1 when the caller sent no BABY_ID; the presenter receives it unchanged.
        int babyId = intent.getIntExtra("BABY_ID", -1);
        String babyName = intent.getStringExtra("BABY_NAME");

        // Set up the action bar.
        actionBar = getSupportActionBar();
        // Without a name or an action bar the title stays as the manifest sets it.
        if (babyName != null && actionBar != null) {
            actionBar.setTitle(babyName);
        }

        // Get the SettingsFragment from memory or create a new one
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentSettingsFrame);
        // After a configuration change the fragment manager restores the fragment, so adding it
        // only when missing keeps one instance in the frame.
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance();
            FragmentHelper.addFragment(getSupportFragmentManager(), settingsFragment, R.id.contentSettingsFrame);
        }
        // Create the repository instance and init the presenter
        SqliteRepository repository = SqliteRepository.getInstance(this);
        // The new presenter is bound to whichever fragment instance is live now.
        presenter = new SettingsPresenter(babyId, repository, settingsFragment);

        // Formatters follow the device setting and locale at creation; recreate builds them again.
        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        shortDateFormat = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormat = TimeFormatHelper.createTimeFormat(is24HourFormat);
    }

    private void applyTheme(int themeNum) {

        int theme;

        switch (themeNum) {
            case 0: theme = R.style.IndigoPink; break;
            case 1: theme = R.style.PurpleGreen; break;
            case 2: theme = R.style.BlueOrange; break;
            case 3: theme = R.style.TurquoisePurple; break;
            case 4: theme = R.style.MidnightbluePurple; break;
            case 5: theme = R.style.PinkyGreen; break;
            case 6: theme = R.style.VioletCyan; break;
            case 7: theme = R.style.MidnightblueGreen; break;
            case 8: theme = R.style.PurpleTeal; break;
            case 9: theme = R.style.TealRed; break;
            case 10: theme = R.style.PurplePink; break;
            // Numbers outside 0 to 10 return before setTheme, leaving the manifest theme.
            default: return;
        }

        setTheme(theme);
    }

    @Override
    protected void onDestroy() {
        // Only a manager that getBillingManager created needs disconnecting.
        if (billingManager != null) {
            billingManager.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The codes match the requestPermissions calls: 5 from onExportCsv, 6 from
        // onBackupToDrive, 7 from onRestoreFromDrive; a denial does nothing.
        switch (requestCode) {
            case 5:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The word list passed to onExportCsv is not kept, so it is loaded again,
                    // which goes on with the export.
                    presenter.exportCsv();
                }
                break;
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant resumes the backup the user asked for.
                    new BackupTask().execute();
                }
                break;
            case 7:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    confirmRestore();
                }
                break;
        }
    }

    /* -- SettingsFragment callbacks -- */

    @Override
    public void onSettingsChanged() {
        // recreate reruns onCreate, so a changed current_theme_num takes effect through
        // applyTheme.
        recreate();
    }

    @Override
    public void onExportCsv(List<Word> wordList, String fileSuffix) {
        // Check for read/write permission
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the grant the export waits for the system prompt, whose answer arrives under
        // code 5.
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }
        else {
            new ExportTask(wordList, fileSuffix).execute();
        }
    }

    @Override
    public void onBackupToDrive() {
        // Check for read/write permission
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Same pattern as export, answered under code 6.
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
        }
        else {
            new BackupTask().execute();
        }
    }

    @Override
    public void onRestoreFromDrive() {
        // Check for read/write permission
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Restore asks only for read permission, answered under code 7.
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7);
        }
        else {
            confirmRestore();
        }
    }

    @Override
    public void onNameChanged(String newName) {
        // The title is replaced only when one is set and differs from the new name.
        if (actionBar.getTitle() != null) {
            if (!actionBar.getTitle().equals(newName)) {
                actionBar.setTitle(newName);
            }
        }
    }

    @Override
    public void onAccountReset() {
        // Leaving through onBackPressed gives the caller RESULT_OK after a reset.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the activity, so leaving by back always reports RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    // Creates the billing manager on first use
    @Override
    public BillingManager getBillingManager() {
        if (billingManager == null) {
            // The activity is passed in both arguments and is the PurchaseListener this class
            // implements.
            billingManager = new BillingManager(this, this);
        }
        return billingManager;
    }

    /**
     * Called by the billing manager with the purchases.
     * When the premium version was bought, the pro flags are saved and the screen is closed.
     */
    @Override
    public void onPurchases(List<Purchase> purchases) {
        // Only the first purchase is checked; an empty list or another SKU changes nothing.
        if (purchases.size() > 0) {
            if (purchases.get(0).getSku().equals("premium_version")) {
                preferences.putBoolean("is_pro", true);
                // Both flags are written before closing, and closing through onBackPressed returns
                // RESULT_OK.
                preferences.putBoolean("is_pro_just_updated", true);
                onBackPressed();
            }
        }
    }

    private void showBackupNotFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backup_not_found);
        builder.setMessage(R.string.make_sure_file_exists_in_downloads);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shown before the file list, so the user can first place the backup in Downloads; OK opens
     * the picker.
     */
    private void confirmRestore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.make_sure_file_exists_in_downloads));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showRestoreDialog();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showRestoreDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The same public Download folder that BackupTask writes to.
        File backupDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final List<File> backupList = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder; that and an empty folder both
        // lead to the not-found dialog.
        File[] files = backupDirectory.listFiles();
        if (files != null && files.length > 0) {
            for (File file: files) {
                // Only regular files whose name contains the prefix BackupTask uses are offered;
                // subfolders are skipped.
                if (file.isFile() && file.getName().contains("BabyWordsBackup")) {
                    backupList.add(file); // Add to the backup list
                }
            }
            if (backupList.size() > 0) {
                // Names are copied in list order, so a position in the dialog is also the index
                // into backupList.
                String[] backupArray = new String[backupList.size()];
                for (int i = 0; i < backupList.size(); i++) {
                    backupArray[i] = backupList.get(i).getName();
                }
                builder.setTitle(R.string.restore_file_question);
                // Item 0 starts checked, so OK without a pick restores the first file; the click
                // handler does nothing because the choice is read on OK.
                builder.setSingleChoiceItems(backupArray, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AlertDialog basicDialog = (AlertDialog) dialog;
                        ListView listView = basicDialog.getListView();
                        // The checked position is read from the dialog's list when OK is pressed.
                        int selectedItem = listView.getCheckedItemPosition();
                        new RestoreTask(backupList.get(selectedItem)).execute();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                showBackupNotFound();
            }
        } else {
            showBackupNotFound();
        }
    }

    /**
     * Show success message with the path of the export folder.
     * @param fileName The path of the folder where the words were saved.
     */
    private void showExportSuccess(String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.export_success);
        if (fileName != null) {
            // The caller passes the export folder path, so the message tells where to look.
            message += " " + fileName;
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showExportFailed() {
        Toast.makeText(getBaseContext(), R.string.export_fail, Toast.LENGTH_LONG).show();
    }

    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Copies the chosen backup over the app database off the main thread; the result is true only
     * when the final rename succeeds.
     */
    private class RestoreTask extends AsyncTask<Void, Void, Boolean> {
        File backup;
        /**
         * Resolved when the task is built, on the thread that creates it.
         */
        String databasePath =
                getApplicationContext().getDatabasePath("BabyWords.db").toString();

        RestoreTask(File backup) {
            this.backup = backup;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            // A backup deleted since it was listed gives false and leaves the database untouched.
            if (backup.exists()) {
                try {
                    // Copied beside the database first, so a copy that fails midway leaves the
                    // database as it was.
                    File restored = new File(databasePath + ".restore");
                    FileInputStream backupInputStream = new FileInputStream(backup);
                    OutputStream databaseOutStream = new FileOutputStream(restored);

                    // 1024-byte chunks: read returns -1 at end of file, ending the loop, and each
                    // write uses len so the last partial chunk adds no extra bytes.
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = backupInputStream.read(buff)) > 0) {
                        databaseOutStream.write(buff, 0, len);
                    }

                    databaseOutStream.flush();
                    databaseOutStream.close();
                    backupInputStream.close();
                    // The shared connection is closed before the file is replaced; the next query
                    // opens the restored database.
                    DatabaseHelper.getInstance(getApplicationContext()).close();
                    // The result is whatever renameTo reports.
                    result = restored.renameTo(new File(databasePath));

                } catch (Exception e) {
                    // Any exception, such as a failed open or write, reports failure.
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so it can show the dialog.
            if (result) {
                showMessage(getString(R.string.import_success));
            } else {
                showMessage(getString(R.string.import_fail));
            }
        }
    }

    /**
     * Copies the database file into the Download folder under a timestamped name; true once the
     * copy and closes finish.
     */
    private class BackupTask extends AsyncTask<Void, Void, Boolean> {
        String databasePath =
                getApplicationContext().getDatabasePath("BabyWords.db").toString();

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;

            // Two-digit day, a dot, the short stand-alone month name, then the four-digit year
            // with no separator.
            DateTimeFormatter dayLLLyyyy = DateTimeFormatter.ofPattern("dd.LLLyyyy");
            // Get path on external storage for the Download folder
            final File downloadDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File directory = new File(downloadDir.toString());
            // If the folder still can't be made, opening the output file throws and the catch
            // reports failure.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // Get date and time
            LocalDateTime dateTime = LocalDateTime.now();
            // The name is prefix, date, time and .db; the time follows timeFormat, so it looks
            // like 14:05 or 2:05 PM, and the prefix is what showRestoreDialog filters on.
            String name = "BabyWordsBackup_" +
                    dateTime.toLocalDate().format(dayLLLyyyy) + "_" +
                    dateTime.toLocalTime().format(timeFormat) + ".db";

            File file = new File(directory, name);

            try {
                File currentDB = new File(databasePath);
                FileInputStream dbInputStream = new FileInputStream(currentDB);
                OutputStream backupOutStream = new FileOutputStream(file);

                // Copy data to the backup file
                byte[] buff = new byte[1024];
                int len;
                while ((len = dbInputStream.read(buff)) > 0) {
                    backupOutStream.write(buff, 0, len);
                }

                backupOutStream.flush();
                backupOutStream.close();
                dbInputStream.close();
                // Reached only when the copy loop and both closes finished without an exception.
                result = true;

            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                showMessage(getString(R.string.backup_success));
            } else {
                // Failure reuses the export_fail string.
                showMessage(getString(R.string.export_fail));
            }
        }
    }

    /**
     * Writes the given words as a CSV file, BabyWords_<suffix>.csv, into a BabyWords folder at the
     * root of external storage.
     */
    private class ExportTask extends AsyncTask<Void, Void, Boolean> {
        private List<Word> words;
        private String fileSuffix;
        /**
         * Set in doInBackground and read by onPostExecute, which runs after it, to show where the
         * file went.
         */
        private String exportDirPath;

        ExportTask(List<Word> words, String fileSuffix) {
            this.words = words;
            this.fileSuffix = fileSuffix;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result;

            File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BabyWords");
            exportDirPath = exportDir.toString();
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            // For example, suffix all gives BabyWords_all.csv; the same suffix goes into the title
            // line.
            String exportFileName = "BabyWords_" + fileSuffix + ".csv";
            PrintStream printStream;
            try {
                File exportFile = new File(exportDir, exportFileName);
                FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
                // Write to file using print stream
                printStream = new PrintStream(fileOutputStream, false, "UTF-8");
                // Title line
                printStream.write(("\"" + getString(R.string.app_name) + ": " + fileSuffix + "\"\n").getBytes());
                // Column headers
                String entry = getString(R.string.entry);
                String type = getString(R.string.type);
                String date = getString(R.string.date);
                String time = getString(R.string.time);
                String pronunciation = getString(R.string.pronunciation);
                String usage = getString(R.string.usage);
                String comment = getString(R.string.comment);
                String word = getString(R.string.word);
                String phrase = getString(R.string.phrase);
                // Header fields are joined by ", " without quotes and start with ##, the column
                // that holds the row numbers.
                printStream.write(("##, " +
                        entry + ", " +
                        type + ", " +
                        date + ", " +
                        time + ", " +
                        pronunciation + ", " +
                        usage + ", " +
                        comment + "\n").getBytes());
                // A blank line separates the header from the rows.
                printStream.write("\n".getBytes());

                // With no words the file still gets the title and header and counts as success.
                if (words.size() > 0) {
                    for (int i = 0; i < words.size(); i++) {
                        try {
                            Word item = words.get(i);
                            // isWordType picks the localized word or phrase label.
                            String type_ = item.isWordType() ? word : phrase;
                            // Stored date and time are parsed as ISO text; a value that fails to
                            // parse throws, the catch below skips that whole row, and its number
                            // i+1 is not reused.
                            String date_ = LocalDate.parse(item.getDate()).format(shortDateFormat);
                            String time_ = LocalTime.parse(item.getTime()).format(timeFormat);

                            // Every value is wrapped in double quotes so commas in a phrase or
                            // comment stay within one field, and a quote in them is doubled;
                            // rows are numbered from 1.
                            printStream.write(("\"" + (i + 1) + "\",\"" +
                                    String.valueOf(item.getPhrase()).replace("\"", "\"\"") + "\",\"" +
                                    type_ + "\",\"" +
                                    date_ + "\",\"" +
                                    time_ + "\",\"" +
                                    item.getPronunciationRate() + "\",\"" +
                                    item.getUsageRate() + "\",\"" +
                                    String.valueOf(item.getComment()).replace("\"", "\"\"") + "\"" + "\n").getBytes());
                        } catch (Exception ignored) {

                        }
                    }
                }

                // Rows dropped by the inner catch don't change the result.
                result = true;
            } catch (IOException e) {
                // An IOException, such as a file that can't be opened, returns false, so
                // onPostExecute shows the failure toast.
                return false;
            }
            printStream.close();

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // exportDirPath is the folder, not the file, so the message names where to look.
                showExportSuccess(exportDirPath);
            } else {
                showExportFailed();
            }
        }
    }
}
