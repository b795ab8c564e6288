/*
 * Shows the form for adding or editing one word or phrase entry and passes what the user enters to
 * an AddEditEntryPresenter, which must be set through setPresenter before onResume calls
 * presenter.load(). The presenter fills the form back through the set and show methods, and the
 * fragment reads every field again when the FAB is clicked and hands it to saveEntry. Date and
 * time are kept in the text fields in localized form, so the dateFormatter and timeFormatter built
 * in onCreate are used both to print and to parse them. One onClick serves the date field, the
 * time field, the FAB and the background layout, and one onFocusChange hides the keyboard and
 * refreshes the phrase word count.
 */
package com.gmail.bigmeapps.babywords.addeditentry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.Fragment;

import com.gmail.bigmeapps.babywords.R;
import com.gmail.bigmeapps.babywords.util.TimeFormatHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.FormatStyle;

import java.sql.Date;

public class AddEditEntryFragment extends Fragment implements AddEditEntryView,
        View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Set only by newInstance; -1 marks a new entry and hides the delete menu item.
     */
    private int entryId;

    /**
     * Date of birth as a yyyy-mm-dd string, read by java.sql.Date.valueOf to set the earliest date
     * the date picker allows.
     */
    private String dateOfBirth;

    private TextView ageText;

    private TextInputEditText dateField;

    private TextInputEditText timeField;

    private AppCompatRadioButton wordRadioButton;

    private AppCompatRadioButton phraseRadioButton;

    private TextInputLayout wordPhraseLayout;

    private TextInputEditText wordPhraseField;

    private View wordCountLayout;

    private TextView wordCountText;

    private TextInputEditText commentField;

    private AppCompatRatingBar pronunciationRatingBar;

    private TextView pronunciationRateText;

    private AppCompatRatingBar usageRatingBar;

    private TextView usageRateText;

    private AddEditEntryPresenter presenter;

    private org.threeten.bp.format.DateTimeFormatter dateFormatter;

    private org.threeten.bp.format.DateTimeFormatter timeFormatter;

    /**
     * Captured in onCreate and used for the dialogs, the date picker and the toast.
     */
    private Context context;

    /**
     * Read once from the system setting in onCreate; it picks both the time text format and the
     * mode of the time picker.
     */
    private boolean is24Hour;

    /**
     * Sets the entry id and date of birth directly on the new instance; a null date of birth makes
     * checkNotNull throw NullPointerException here.
     */
    public static AddEditEntryFragment newInstance(final int entryId, final String dateOfBirth) {
        AddEditEntryFragment fragment = new AddEditEntryFragment();
        fragment.entryId = entryId;
        com.google.common.base.Preconditions.checkNotNull(dateOfBirth, "dateOfBirth can not be null!");
        fragment.dateOfBirth = dateOfBirth;
        return fragment;
    }

    /**
     * Cancel only closes the dialog. Delete asks the presenter to remove the entry, and the
     * presenter's callback then ends the activity through finishWithResult.
     */
    private void showDeleteDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        dialogBuilder.setMessage(R.string.delete_entry);
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                presenter.deleteEntry();
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * ageData holds years, months and days in that order, as built by the presenter's
     * calculateAge. Each part becomes a localized plural string, so {0, 3, 12} gives only the
     * months and days texts, while {2, 0, 5} gives all three, with the zero months still included.
     */
    private String formatAge(int[] ageData) {
        int years = ageData[0];
        int months = ageData[1];
        int days = ageData[2];

        String yearsFormatted = getResources().getQuantityString(R.plurals.number_of_years, years, years);
        String monthsFormatted = getResources().getQuantityString(R.plurals.number_of_months, months, months);
        String daysFormatted = getResources().getQuantityString(R.plurals.number_of_days, days, days);

        StringBuilder stringBuilder = new StringBuilder();

        // Years are only shown once the child is at least one year old
        if (years > 0) {
            stringBuilder.append(yearsFormatted).append(" ");
        }
        stringBuilder.append(monthsFormatted).append(" ").append(daysFormatted);
        return stringBuilder.toString();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_edit_entry, container, false);

        // Without this call onCreateOptionsMenu is not run and the delete item never appears.
        setHasOptionsMenu(true);

        ageText = view.findViewById(R.id.age);

        dateField = view.findViewById(R.id.date);
        dateField.setOnClickListener(this);

        timeField = view.findViewById(R.id.time);
        timeField.setOnClickListener(this);

        wordRadioButton = view.findViewById(R.id.word_radio_btn);
        // When the word button is checked, the hint becomes the word text and the count is hidden.
        // When it is unchecked, the count is shown and the presenter recounts the trimmed field
        // text, answering through showWordCount.
        wordRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wordPhraseLayout.setHint(getString(R.string.word));
                    wordCountLayout.setVisibility(View.GONE);
                } else {
                    wordPhraseLayout.setHint(getString(R.string.phrase));
                    wordCountLayout.setVisibility(View.VISIBLE);
                    Editable namePhrase = wordPhraseField.getText();
                    if (namePhrase != null) {
                        String phrase = namePhrase.toString().trim();
                        presenter.onPhraseChanged(phrase);
                    } else {
                        showWordCount(0);
                    }
                }
            }
        });

        phraseRadioButton = view.findViewById(R.id.phrase_radio_btn);

        wordPhraseLayout = view.findViewById(R.id.word_phrase_et_layout);

        wordPhraseField = view.findViewById(R.id.word_phrase_et);
        wordPhraseField.setOnFocusChangeListener(this);

        wordCountLayout = view.findViewById(R.id.word_count_layout);
        wordCountText = view.findViewById(R.id.word_count_tv);

        commentField = view.findViewById(R.id.comment_et);
        commentField.setOnFocusChangeListener(this);

        pronunciationRatingBar = view.findViewById(R.id.pronunciation_rating_bar);
        pronunciationRateText = view.findViewById(R.id.pronunciation_rate_tv);
        // The float rating is cast to int, so 2.5 stars shows the label for 2; a rating of 0 or
        // below 1 clears the label.
        pronunciationRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, float rating, boolean fromUser) {
                String label;
                switch ((int) rating) {
                    case 1:
                        label = getString(R.string.pronunciation_rate_1);
                        break;
                    case 2:
                        label = getString(R.string.pronunciation_rate_2);
                        break;
                    case 3:
                        label = getString(R.string.pronunciation_rate_3);
                        break;
                    case 4:
                        label = getString(R.string.pronunciation_rate_4);
                        break;
                    case 5:
                        label = getString(R.string.pronunciation_rate_5);
                        break;
                    default:
                        label = "";
                        break;
                }
                pronunciationRateText.setText(label);
            }
        });
        usageRatingBar = view.findViewById(R.id.usage_rating_bar);
        usageRateText = view.findViewById(R.id.usage_rate_tv);
        // Same mapping as the pronunciation bar, using the usage labels.
        usageRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, float rating, boolean fromUser) {
                String label;
                switch ((int) rating) {
                    case 1:
                        label = getString(R.string.usage_rate_1);
                        break;
                    case 2:
                        label = getString(R.string.usage_rate_2);
                        break;
                    case 3:
                        label = getString(R.string.usage_rate_3);
                        break;
                    case 4:
                        label = getString(R.string.usage_rate_4);
                        break;
                    case 5:
                        label = getString(R.string.usage_rate_5);
                        break;
                    default:
                        label = "";
                        break;
                }
                usageRateText.setText(label);
            }
        });

        // Clicks on the background reach onClick, which clears focus from the text fields; the
        // focus loss then hides the keyboard in onFocusChange.
        LinearLayout fragmentLayout = view.findViewById(R.id.fragment_layout);
        fragmentLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_edit_entry, menu);

        // A new entry has nothing to delete yet
        if (entryId == -1) {
            MenuItem menuItem = menu.findItem(R.id.menu_delete);
            menuItem.setVisible(false).setEnabled(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setPresenter(final AddEditEntryPresenter presenter) {
        // Called from the presenter's constructor; a null presenter throws NullPointerException.
        com.google.common.base.Preconditions.checkNotNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public void setDateTime(LocalDate date, LocalTime time) {
        // Both formatters are created in onCreate(Bundle), so they must exist before the presenter calls
        // this.
        dateField.setText(date.format(dateFormatter));
        timeField.setText(time.format(timeFormatter));
    }

    @Override
    public void setWordType(final boolean isWord) {
        // Checking the word button fires its change listener, which sets the hint and hides the
        // word count.
        if (isWord) {
            wordRadioButton.setChecked(true);
        } else {
            phraseRadioButton.setChecked(true);
        }
    }

    @Override
    public void setUsageRate(int usageRate) {
        // Setting the rating fires the bar's change listener, so the label text follows the loaded
        // value.
        usageRatingBar.setRating(usageRate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The FAB is not part of this fragment's layout. It is looked up through getActivity() and shares
        // this onClick.
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(this);
    }

    @Override
    public void showAge(int[] ageData) {
        try {
            String ageText = formatAge(ageData);
            this.ageText.setText(ageText);
            // Shows the text again after an earlier failure hid it.
            if (this.ageText.getVisibility() == View.INVISIBLE) {
                this.ageText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            this.ageText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Only the delete item is handled here; returning false for any other item leaves it to
        // other handlers.
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                showDeleteDialog();
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public void showWordCount(int wordCount) {
        // The count is made visible here too, because the word button's listener may have hidden
        // its layout.
        wordCountLayout.setVisibility(View.VISIBLE);
        wordCountText.setText(String.valueOf(wordCount));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the context, is24Hour and both formatters exist
        // before any view or presenter callback uses them.
        context = getContext();
        is24Hour = DateFormat.is24HourFormat(context);
        // SHORT localized style; onClick parses the field text with this same formatter, so both
        // sides must stay in step.
        dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = TimeFormatHelper.createTimeFormat(is24Hour);
    }

    @Override
    public void setPhrase(final String phrase) {
        wordPhraseField.setText(phrase);
    }

    @Override
    public void setComment(final String comment) {
        // A null or empty comment leaves the field as it is.
        if (comment != null && !comment.isEmpty()) {
            commentField.setText(comment);
        }
    }

    @Override
    public void setPronunciationRate(final int pronunciationRate) {
        pronunciationRatingBar.setRating(pronunciationRate);
    }

    @Override
    public void finishWithResult(final int resultCode) {
        // -1 and 0 are passed on as the activity result codes
        switch (resultCode) {
            // Any code other than -1 or 0 leaves the screen open.
            case Activity.RESULT_OK:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            case Activity.RESULT_CANCELED:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void showNotSaved() {
        Toast.makeText(context, R.string.entry_was_not_saved, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the presenter refills the form each time: a
        // new entry gets the current date and time again and an existing one is reloaded from the
        // repository.
        presenter.load();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.date:
                // Parses the text with the same localized formatter that wrote it.
                LocalDate date = LocalDate.parse(dateField.getText().toString(), dateFormatter);
                int year = date.getYear();
                int month = date.getMonthValue();
                // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March is
                // 3 in LocalDate and 2 for the picker.
                month--;
                int day = date.getDayOfMonth();
                DatePickerDialog datePicker = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Turns the picker's 0-based month back into a 1-based one; the
                                // presenter then recomputes the age for the new date.
                                LocalDate newDate = LocalDate.of(year, ++month, dayOfMonth);
                                dateField.setText(newDate.format(dateFormatter));
                                presenter.onDateChanged(newDate);
                            }
            }, year, month, day);
            // Dates after the current moment cannot be picked.
            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            // Dates before the date of birth cannot be picked; Date.valueOf throws
            // IllegalArgumentException unless dateOfBirth is in yyyy-mm-dd form.
            long minDate = Date.valueOf(dateOfBirth).getTime();
            datePicker.getDatePicker().setMinDate(minDate);
            datePicker.show();
                break;
            case R.id.time:
                        // A time change only updates the field; the presenter hears of it only
                        // when the entry is saved.
                        LocalTime time = LocalTime.parse(timeField.getText().toString(), timeFormatter);
                int hours = time.getHour();
                int minutes = time.getMinute();
            new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    LocalTime newTime = LocalTime.of(hourOfDay, minute);
                    timeField.setText(newTime.format(timeFormatter));
                }
            }, hours, minutes, is24Hour).show();
                break;
            case R.id.fab:
                // The text is trimmed before saving, so a field holding only spaces reaches the
                // presenter as an empty name and is refused.
                String text = wordPhraseField.getText().toString().trim();
                // 1 marks a phrase and 0 a word; the presenter counts words only for type 1.
                int type = phraseRadioButton.isChecked() ? 1 : 0;
                // Ratings are cut to whole stars, and an untouched bar gives 0.
                int pronunciationRate = (int) pronunciationRatingBar.getRating();
                int usageRate = (int) usageRatingBar.getRating();
                String comment = commentField.getText().toString().trim();
                // LocalDate.toString and LocalTime.toString give ISO-8601 text, the form the
                // presenter later reads back with LocalDate.parse and LocalTime.parse when the
                // entry is loaded.
                String finalDate = LocalDate.parse(dateField.getText().toString(), dateFormatter).toString();
                String finalTime = LocalTime.parse(timeField.getText().toString(), timeFormatter).toString();

                presenter.saveEntry(text, type, pronunciationRate, usageRate, comment,
                        finalDate, finalTime);
                break;
            case R.id.fragment_layout:
                // Clearing focus fires onFocusChange with hasFocus false, which hides the
                // keyboard.
                if (wordPhraseField.hasFocus()) {
                    wordPhraseField.clearFocus();
                }
                if (commentField.hasFocus()) {
                    commentField.clearFocus();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Losing focus in either text field hides the soft keyboard for that field's window.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        // With the phrase type selected, the count is refreshed each time the word/phrase field
        // gains or loses focus.
        switch (view.getId()) {
            case R.id.word_phrase_et:
                if (phraseRadioButton.isChecked()) {
                    Editable namePhrase = wordPhraseField.getText();
                    if (namePhrase != null) {
                        String phrase = namePhrase.toString().trim();
                        presenter.onPhraseChanged(phrase);
                    } else {
                        showWordCount(0);
                    }
                }
                break;
            default:
                break;
        }
    }
}
