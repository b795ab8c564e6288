package com.gmail.bigmeapps.babywords.period;

import com.gmail.bigmeapps.babywords.BaseView;

import d.a.a.f;

public interface PeriodPresenter
        extends BaseView
{
    void onPeriodOptionSelected(PeriodOption option);

    /**
     * Takes the start first, then the end, matching the dialog's listener.
     */
    void onCustomPeriodSelected(f startDate, f endDate);

    void loadStatistics();

    void onDateRangeChanged();
}
