/*
 * Lets the user pick a start and end date in a dialog and reports the choice to a listener.
 * newInstance stores the listener, the date of birth and optional start and end strings.
 * onCreateDialog turns these into initial dates, shows them in two text fields in the locale's
 * short date format, and wires the buttons. Tapping a field opens a date picker bounded by the
 * date of birth and today, and the picked date is written back into that field. OK parses both
 * fields and either passes the period to onPeriodSelected and closes, or shows an error on the
 * start field; Cancel calls onCancel.
 */
package com.gmail.bigmeapps.babywords.period;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.gmail.bigmeapps.babywords.R;
import com.google.android.material.textfield.TextInputEditText;

import com.google.common.base.Preconditions;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.sql.Date;

public class ChoosePeriodDialog extends AppCompatDialogFragment
        implements View.OnClickListener
{
    /**
     * Requires a non-null listener and date of birth, otherwise checkNotNull throws. startDate and
     * endDate may be null; when given, they must be ISO text such as 2020-03-01, because
     * onCreateDialog reads them with LocalDate.parse.
     */
    public static ChoosePeriodDialog newInstance(String dateOfBirth, String startDate, String endDate,
            PeriodSelectionListener listener)
    {
        ChoosePeriodDialog dialog = new ChoosePeriodDialog();

        Preconditions.checkNotNull(listener, "listener can not be null!");
        dialog.listener = listener;

        Preconditions.checkNotNull(dateOfBirth, "dateOfBirth can not be null!");
        dialog.dateOfBirth = dateOfBirth;

        // The same formatter writes and reads the text fields, so whatever it produces here must
        // parse back in the OK handler and in onClick.
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        Preconditions.checkNotNull(dateFormatter, "dateFormatter can not be null!");
        dialog.dateFormatter = dateFormatter;

        dialog.startDate = startDate;
        dialog.endDate = endDate;

        return dialog;
    }

    /**
     * A period is valid when start is on or before end, so a one-day period with both dates equal
     * passes. Start 2 March with end 1 March fails.
     */
    private boolean isValidPeriod(LocalDate startDate, LocalDate endDate)
    {
        return startDate.isBefore(endDate) || startDate.equals(endDate);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_period, null);
        startDateEditText = dialogView.findViewById(R.id.start_date_et);
        endDateEditText = dialogView.findViewById(R.id.end_date_et);

        // Without an end date the period ends today. Without a start date it begins three days
        // before the end, so an end of 10 March gives a start of 7 March. A given start later than
        // the end is pulled back to the end.
        LocalDate today = LocalDate.now();
        LocalDate end = today;
        if (this.endDate != null)
        {
            end = LocalDate.parse(endDate);
        }
        LocalDate start = end.minusDays(3L);
        if (this.startDate != null)
        {
            start = LocalDate.parse(startDate);
            if (start.isAfter(end))
            {
                start = end;
            }
        }
        // The start of the period never precedes the date of birth
        LocalDate dateOfBirth = LocalDate.parse(this.dateOfBirth);
        start = start.isBefore(dateOfBirth) ? dateOfBirth : start;

        startDateEditText.setText(start.format(dateFormatter));
        endDateEditText.setText(end.format(dateFormatter));

        startDateEditText.setOnClickListener(this);
        // Moving focus onto or off the start field clears any error left by a rejected period.
        startDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (startDateEditText.getError() != null)
                {
                    startDateEditText.setError(null);
                }
            }
        });
        endDateEditText.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setTitle(R.string.enter_period);
        builder.setPositiveButton(R.string.ok, null);
        // Cancel calls onCancel on the listener first and then dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onCancel();
                getDialog().dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        // The positive button is wired up on show so that an invalid period keeps the dialog open
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Both fields hold text written with dateFormatter, either by
                        // onCreateDialog or by a date picker, so parsing with the same formatter
                        // recovers the dates.
                        String startDateStr = startDateEditText.getText().toString();
                        String endDateStr = endDateEditText.getText().toString();
                        LocalDate startDate = LocalDate.parse(startDateStr, dateFormatter);
                        LocalDate endDate = LocalDate.parse(endDateStr, dateFormatter);

                        if (isValidPeriod(startDate, endDate))
                        {
                            listener.onPeriodSelected(startDate, endDate);
                            dialog.dismiss();
                        } else
                        {
                            // The error is always placed on the start field, whatever the cause.
                            // The focus listener and both date pickers clear it.
                            startDateEditText.setError(
                                    getString(R.string.error_period_end_precedes_start)
                            );
                        }
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Stays null only on the default branch, which returns before the picker is used.
        DatePickerDialog datePickerDialog = null;

        switch (v.getId())
        {
            case R.id.start_date_et:
                String dateStr = startDateEditText.getText().toString();
                LocalDate date = LocalDate.parse(dateStr, dateFormatter);
                // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March,
                // month 3, is passed as 2. onDateSet adds the 1 back.
                int y = date.getYear();
                int m = date.getMonthValue() - 1;
                int d = date.getDayOfMonth();

                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        LocalDate date = LocalDate.of(year, month + 1, dayOfMonth);
                        startDateEditText.setText(date.format(dateFormatter));
                        if (startDateEditText.getError() != null)
                        {
                            startDateEditText.setError(null);
                        }
                    }
                }, y, m, d);

                break;
            case R.id.end_date_et:
                String endDateStr = endDateEditText.getText().toString();
                LocalDate end = LocalDate.parse(endDateStr, dateFormatter);
                int endYear = end.getYear();
                int endMonth = end.getMonthValue() - 1;
                int endDay = end.getDayOfMonth();

                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        LocalDate date = LocalDate.of(year, month + 1, dayOfMonth);
                        endDateEditText.setText(date.format(dateFormatter));
                        // The end picker clears the start field's error too, because a rejected
                        // period always marks the start field.
                        if (startDateEditText.getError() != null)
                        {
                            startDateEditText.setError(null);
                        }
                    }
                }, endYear, endMonth, endDay);
                break;
            default:
                return;
        }

        // Both pickers allow no date after the current moment and none before the date of birth.
        // java.sql.Date.valueOf reads the birth date in yyyy-mm-dd form and turns it into
        // milliseconds at local midnight.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        long milliseconds = Date.valueOf(dateOfBirth).getTime();
        datePickerDialog.getDatePicker().setMinDate(milliseconds);

        datePickerDialog.show();
    }

    /**
     * Set by newInstance. The date strings are ISO text, and startDate and endDate may be null.
     */
    private PeriodSelectionListener listener;
    private String dateOfBirth;
    private String startDate;
    private String endDate;
    private DateTimeFormatter dateFormatter;

    /**
     * Bound in onCreateDialog and used by every listener, so onClick relies on the dialog having
     * been created.
     */
    private TextInputEditText startDateEditText;
    private TextInputEditText endDateEditText;

    /**
     * Receives the outcome: onPeriodSelected with both dates once OK accepts them, or onCancel
     * from the Cancel button.
     */
    interface PeriodSelectionListener
    {
        void onPeriodSelected(LocalDate startDate, LocalDate endDate);

        void onCancel();
    }
}
