/*
 * Declares the calls a period screen makes on its presenter: choosing a preset or custom option,
 * confirming custom dates, and clicking the period button.
 */
package com.gmail.bigmeapps.babywords.period;

import com.gmail.bigmeapps.babywords.BaseView;

import org.threeten.bp.LocalDate;

public interface PeriodPresenter
        extends BaseView
{
    void onPeriodOptionSelected(PeriodOption option);

    void onCustomPeriodSelected(LocalDate startDate, LocalDate endDate);

    void onCustomPeriodOptionSelected();

    void onPeriodButtonClicked();
}
