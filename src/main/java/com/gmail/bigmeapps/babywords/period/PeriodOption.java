/*
 * Lists preset period lengths in days, the whole time, or a custom period.
 */
package com.gmail.bigmeapps.babywords.period;

public enum PeriodOption
{
    DAYS_7, DAYS_30, DAYS_60, DAYS_90, WHOLE_TIME, CUSTOM_PERIOD
}
