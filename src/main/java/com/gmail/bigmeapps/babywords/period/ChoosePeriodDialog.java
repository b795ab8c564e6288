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

import c.b.c.a.b_2;
import d.a.a.f;
import d.a.a.v.c_2;
import d.a.a.v.j;

import java.sql.Date;

public class ChoosePeriodDialog extends AppCompatDialogFragment
        implements View.OnClickListener
{
    /**
     * startDate and endDate are stored as given and may be null, in which case onCreateDialog
     * derives defaults. dateOfBirth must be in yyyy-mm-dd form, because onClick passes it to
     * java.sql.Date.valueOf, which throws IllegalArgumentException otherwise.
     */
    public static ChoosePeriodDialog newInstance(String dateOfBirth, String startDate, String endDate,
            PeriodSelectionListener listener)
    {
        ChoosePeriodDialog dialog = new ChoosePeriodDialog();

        b_2.a(listener, "listener can not be null!");
        dialog.listener = listener;

        b_2.a(dateOfBirth, "dateOfBirth can not be null!");
        dialog.dateOfBirth = dateOfBirth;

        c_2 dateFormatter = c_2.a(j.SHORT);
        b_2.a(dateFormatter, "dateFormatter can not be null!");
        dialog.dateFormatter = dateFormatter;

        dialog.startDate = startDate;
        dialog.endDate = endDate;

        return dialog;
    }

    /**
     * Equal dates pass, so a single-day period is accepted.
     */
    private boolean isValidPeriod(f startDate, f endDate)
    {
        return startDate.c(endDate) || startDate.equals(endDate);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View dialogView = x().getLayoutInflater().inflate(R.layout.dialog_choose_period, null);
        startDateEditText = dialogView.findViewById(R.id.start_date_et);
        endDateEditText = dialogView.findViewById(R.id.end_date_et);

        // With no end date the end takes this value, and with no start date the start is derived
        // from the end.
        f today = f.D();
        f end = today;
        if (this.endDate != null)
        {
            end = f.a(endDate);
        }
        f start = end.a(3L);
        if (this.startDate != null)
        {
            start = f.a(startDate);
            // A given start that fails this check is replaced by end, so the dialog opens with
            // both fields on the same date.
            if (start.b(end))
            {
                start = end;
            }
        }
        // The start of the period never precedes the date of birth
        f dateOfBirth = f.a(this.dateOfBirth);
        start = start.c(dateOfBirth) ? dateOfBirth : start;

        // Both fields are written with dateFormatter because the pickers and the positive button
        // parse them back with it, so the text must stay in that format.
        startDateEditText.setText(start.a(dateFormatter));
        endDateEditText.setText(end.a(dateFormatter));

        startDateEditText.setOnClickListener(this);
        // Any focus change clears a pending period error from the start field.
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

        AlertDialog.Builder builder = new AlertDialog.Builder(x());
        builder.b(dialogView);
        builder.b(R.string.enter_period);
        builder.b(R.string.ok, null);
        builder.a(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onCancel();
                D0().dismiss();
            }
        });

        final AlertDialog dialog = builder.a();

        // The positive button is wired up on show so that an invalid period keeps the dialog open
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Button b = dialog.b(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String startDateStr = startDateEditText.getText().toString();
                        String endDateStr = endDateEditText.getText().toString();
                        f startDate = f.a(startDateStr, dateFormatter);
                        f endDate = f.a(endDateStr, dateFormatter);

                        if (isValidPeriod(startDate, endDate))
                        {
                            listener.onPeriodSelected(startDate, endDate);
                            dialog.dismiss();
                        } else
                        {
                            // The error is shown on the start field only, and both pickers clear
                            // it once a new date is set.
                            startDateEditText.setError(
                                    h(R.string.error_period_end_precedes_start)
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
        DatePickerDialog datePickerDialog = null;

        // datePickerDialog is assigned only for the two date fields. Other views return early,
        // before it would be dereferenced.
        switch (v.getId())
        {
            case R.id.start_date_et:
                String dateStr = startDateEditText.getText().toString();
                f date = f.a(dateStr, dateFormatter);
                int y = date.y();
                // DatePickerDialog counts months from 0, so the month is shifted down by one here
                // and back up in onDateSet. Picker month 0 becomes 1.
                int m = date.x() - 1;
                int d = date.t();

                datePickerDialog = new DatePickerDialog(E(), new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        f date = f.a(year, month + 1, dayOfMonth);
                        startDateEditText.setText(date.a(dateFormatter));
                        if (startDateEditText.getError() != null)
                        {
                            startDateEditText.setError(null);
                        }
                    }
                }, y, m, d);

                break;
            case R.id.end_date_et:
                String dateStr0 = endDateEditText.getText().toString();
                f date0 = f.a(dateStr0, dateFormatter);
                int y0 = date0.y();
                // Same zero-based month shift as for the start field.
                int m0 = date0.x() - 1;
                int d0 = date0.t();

                datePickerDialog = new DatePickerDialog(E(), new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        f date = f.a(year, month + 1, dayOfMonth);
                        endDateEditText.setText(date.a(dateFormatter));
                        // The end picker also clears the start field's error, since that error
                        // concerns the pair of dates.
                        if (startDateEditText.getError() != null)
                        {
                            startDateEditText.setError(null);
                        }
                    }
                }, y0, m0, d0);
                break;
            default:
                return;
        }

        // Dates after the current moment cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        // Date.valueOf gives local midnight of that day, so the date of birth itself stays
        // selectable.
        long milliseconds = Date.valueOf(dateOfBirth).getTime();
        datePickerDialog.getDatePicker().setMinDate(milliseconds);

        datePickerDialog.show();
    }

    private PeriodSelectionListener listener;
    private String dateOfBirth;
    private String startDate;
    private String endDate;
    private c_2 dateFormatter;

    private TextInputEditText startDateEditText;
    private TextInputEditText endDateEditText;

    interface PeriodSelectionListener
    {
        void onPeriodSelected(f startDate, f endDate);

        void onCancel();
    }
}
