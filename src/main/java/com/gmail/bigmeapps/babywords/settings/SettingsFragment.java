/*
 * Runs a baby's settings screen as tappable cards for name, birth date, theme, account deletion,
 * CSV export and Drive backup and restore. Taps go either to a SettingsView presenter or, for
 * Drive and some outcomes, to the host's OnSettingsInteractionListener. The presenter must be set
 * through setPresenter before onResume, because onResume calls presenter.load(), which answers
 * through showName, showDate and showTheme. The pro flag and theme number are read from
 * AppSettings in onCreate and compared against later results. The name, theme, date and delete
 * dialogs pass the user's choice back into the presenter's save and delete methods.
 */
package com.gmail.bigmeapps.babywords.settings;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.gmail.bigmeapps.babywords.ProVersionDialog;
import com.gmail.bigmeapps.babywords.R;
import com.gmail.bigmeapps.babywords.data.Word;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;
import com.google.android.material.card.MaterialCardView;

import org.threeten.bp.format.FormatStyle;

import java.util.Calendar;
import java.util.List;

public class SettingsFragment extends Fragment implements SettingsContract, View.OnClickListener,
        EditNameDialog.OnNameSavedListener {

    /**
     * Set in onAttach and cleared in onDetach, so every call through it is null-checked; presenter
     * results can arrive after the fragment has detached.
     */
    private OnSettingsInteractionListener listener;
    /**
     * Used without a null check in onResume and onClick, so it must be set before the fragment
     * resumes.
     */
    private SettingsView presenter;

    /**
     * Taken in onCreate and used for toasts, dialogs and AppSettings, so those need onCreate to
     * have run first.
     */
    private Context context;
    /**
     * Built once in onCreate() with the SHORT style and reused for every date shown.
     */
    private org.threeten.bp.format.DateTimeFormatter dateFormat;

    private TextView nameTv;
    private TextView dateTv;
    private TextView themeTitleTv;
    /**
     * Holds the baby's name rather than a fixed label; showName writes the same text here and to
     * nameTv.
     */
    private TextView deleteAccountTv;

    private AppSettings prefs;
    /**
     * Read once in onCreate() and cached, so a later change to "is_pro" only takes effect in a new
     * instance.
     */
    private boolean isPro;
    /**
     * The theme last stored in prefs; showTheme compares against it to decide whether the
     * theme really changed.
     */
    private int themeNum;

    /**
     * The hosting context must implement this, which onAttach checks; each method hands work that
     * needs the activity back to it.
     */
    public interface OnSettingsInteractionListener {

        void onBackupToDrive();

        void onExportCsv(List<Word> words, String name);

        void onNameChanged(String name);

        void onSettingsChanged();

        void onAccountReset();

        void onRestoreFromDrive();
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        final MaterialCardView nameCard = rootView.findViewById(R.id.settings_name_card);
        nameCard.setOnClickListener(this);
        nameTv = rootView.findViewById(R.id.settings_name_tv);

        final MaterialCardView dateCard = rootView.findViewById(R.id.settings_date_card);
        dateCard.setOnClickListener(this);
        dateTv = rootView.findViewById(R.id.settings_date_tv);

        final MaterialCardView themeCard = rootView.findViewById(R.id.settings_theme_card);
        themeCard.setOnClickListener(this);
        themeTitleTv = rootView.findViewById(R.id.settings_theme_title_tv);

        final MaterialCardView deleteAccountCard = rootView.findViewById(R.id.settings_delete_account_card);
        deleteAccountCard.setOnClickListener(this);
        deleteAccountTv = rootView.findViewById(R.id.settings_delete_account_tv);

        final MaterialCardView exportCsvCard = rootView.findViewById(R.id.settings_export_csv_card);
        exportCsvCard.setOnClickListener(this);

        final MaterialCardView backupToDriveCard = rootView.findViewById(R.id.settings_backup_to_drive_card);
        backupToDriveCard.setOnClickListener(this);

        final MaterialCardView restoreFromDriveCard = rootView.findViewById(R.id.settings_restore_from_drive_card);
        restoreFromDriveCard.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than on the first callback if the host does not implement
        // the listener.
        if (context instanceof OnSettingsInteractionListener) {
            listener = (OnSettingsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAccountDeleted() {
        // Setting -1 marks that no baby is selected; -1 also lies outside the theme numbers 0 to
        // 10 that getThemeName knows.
        prefs.putInt("current_baby_position", -1);
        prefs.putInt("current_theme_num", -1);
        if (listener != null) {
            listener.onAccountReset();
        }
    }

    @Override
    public void setPresenter(SettingsView presenter) {
        com.google.common.base.Preconditions.checkNotNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public void showDate(org.threeten.bp.LocalDate date) {
        // Uses the localized SHORT style built in onCreate, so the shown form follows the device
        // locale, while the stored value stays ISO.
        dateTv.setText(date.format(dateFormat));
    }

    @Override
    public void exportWords(List<Word> words, String name) {
        if (listener != null) {
            listener.onExportCsv(words, name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        dateFormat = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

        prefs = AppSettings.getInstance(context);

        isPro = prefs.getBoolean("is_pro");
        themeNum = prefs.getInt("current_theme_num");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The baby is fetched again every time the screen comes to the front, so the labels
        // reflect the stored record after any dialog or other screen.
        presenter.load();
    }

    @Override
    public void onClick(View v) {
        // The date card is handled here with a picker, the Drive cards go straight to the host
        // without the presenter, and any other id is ignored.
        switch (v.getId()) {
            case R.id.settings_name_card:
                presenter.editName();
                break;
            case R.id.settings_date_card:
                showDatePicker();
                break;
            case R.id.settings_theme_card:
                presenter.editTheme();
                break;
            case R.id.settings_delete_account_card:
                presenter.askToDeleteAccount();
                break;
            case R.id.settings_export_csv_card:
                presenter.exportCsv();
                break;
            case R.id.settings_backup_to_drive_card:
                if (listener != null) {
                    listener.onBackupToDrive();
                }
                break;
            case R.id.settings_restore_from_drive_card:
                if (listener != null) {
                    listener.onRestoreFromDrive();
                }
                break;
        }
    }

    @Override
    public void showDeleteFailed() {
        Toast.makeText(context, R.string.account_was_not_deleted, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTheme(int themeNum) {
        // The theme is compared with the value cached in onCreate. For example, with 2 cached and
        // 5 reported, prefs get 5 and the host is told that settings changed instead of the label
        // being updated. The field itself stays at 2.
        if (this.themeNum != themeNum) {
            prefs.putInt("current_theme_num", themeNum);
            if (listener != null) {
                listener.onSettingsChanged();
            }
        } else {
            // The label is only written when the theme matches the cached one, the state in which
            // no restyle is pending.
            themeTitleTv.setText(getThemeName(themeNum));
        }
    }

    @Override
    public void showUpdateFailed() {
        Toast.makeText(context, R.string.could_not_update_info, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showName(String name) {
        nameTv.setText(name);
        // The host is told on every load and every successful update, not just when the name
        // changes.
        if (listener != null) {
            listener.onNameChanged(name);
        }

        deleteAccountTv.setText(name);
    }

    @Override
    public void showEditNameDialog(String babyName) {
        // Once the user saves, the dialog reports back through onNameSaved.
        EditNameDialog dialog = EditNameDialog.newInstance(this, babyName);
        // The target outlives a recreation of the dialog, which then reports here again.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "EditNameDialogFragment");
    }

    @Override
    public void onNameSaved(String name) {
        // The presenter ignores a name equal to the stored one, so pressing save without editing
        // writes nothing.
        presenter.saveName(name);
    }

    @Override
    public void showThemeDialog(int themeNum) {
        AlertDialog.Builder aBuilder =
                new AlertDialog.Builder(context);
        aBuilder.setTitle(R.string.select_theme);
        // Pro users get the longer pro array; the current theme number is preselected as the
        // checked position.
        aBuilder.setSingleChoiceItems(isPro ? R.array.themes_pro : R.array.themes, themeNum,
                new DialogInterface.OnClickListener() {

                    // Left empty because the choice is only read from the list's checked position
                    // when OK is pressed, so tapping an item alone saves nothing.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        aBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // For the free list with N entries, position N-1 is the pro-only option
                        // handled below; positions 0 to N-2 go to saveTheme.
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // The last entry of the free list is the pro-only option
                        if (!isPro && selectedPosition ==
                                getResources().getStringArray(R.array.themes).length - 1) {
                            showProVersionDialog();
                        } else {
                            // saveTheme skips writing when the position equals the current theme,
                            // so pressing OK without a change does nothing.
                            presenter.saveTheme(selectedPosition);
                        }
                    }
                });
        aBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        aBuilder.show();
    }

    @Override
    public void showDeleteDialog(String name) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(context);
        // The baby's name is inserted into the formatted confirmation string so the user sees
        // which account is removed.
        alertDialogBuilder.setMessage(getResources().getString(R.string.delete_account_name, name));
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The outcome comes back through onAccountDeleted on success or
                        // showDeleteFailed on failure.
                        presenter.deleteAccount();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showDatePicker() {
        // The picker opens at today's date, not at the stored birth date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Calendar months count from 0 and LocalDate months from 1, so month 0
                        // becomes 1, January. toString gives the ISO form that the presenter later
                        // reads back with LocalDate.parse.
                        String date = org.threeten.bp.LocalDate.of(year, month + 1, dayOfMonth).toString();
                        presenter.saveBirthDate(date);
                    }
                }, year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Capping at the current time keeps future birth dates out of the picker.
        datePicker.setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    private void showProVersionDialog() {
        // After a restore the host is told that settings changed, because isPro is cached in
        // onCreate and this instance would keep the old flag.
        ProVersionDialog.newInstance(new ProVersionDialog.PurchaseListener() {
            @Override
            public void onRestoreOk() {
                if (listener != null) {
                    listener.onSettingsChanged();
                }
            }
        }).show(getFragmentManager(), "ProVersionDialogFragment");
    }

    private String getThemeName(int themeNum) {
        // Maps theme numbers 0 to 10 to their names; any other value, such as the -1 written by
        // onAccountDeleted, yields an empty label.
        switch (themeNum) {
            case 0:
                return getResources().getString(R.string.indigo_pink);
            case 1:
                return getResources().getString(R.string.purple_green);
            case 2:
                return getResources().getString(R.string.blue_orange);
            case 3:
                return getResources().getString(R.string.turquoise_purple);
            case 4:
                return getResources().getString(R.string.midnight_blue_purple);
            case 5:
                return getResources().getString(R.string.pinky_green);
            case 6:
                return getResources().getString(R.string.violet_cyan);
            case 7:
                return getResources().getString(R.string.midnight_blue_green);
            case 8:
                return getResources().getString(R.string.purple_teal);
            case 9:
                return getResources().getString(R.string.teal_red);
            case 10:
                return getResources().getString(R.string.purple_pink);
            default:
                return "";
        }
    }
}
