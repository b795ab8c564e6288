package com.gmail.bigmeapps.babywords.period;

import com.gmail.bigmeapps.babywords.data.Word;
import com.gmail.bigmeapps.babywords.data.sqlite.DataRepository;
import com.jjoe64.graphview.series.DataPoint;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import lombok.Setter;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
public class StatsPresenter implements PeriodPresenter {
    @Setter
    private int babyId;
    private DataRepository repository;
    private StatisticsView view;
    // current selected period
    private PeriodOption period = PeriodOption.DAYS_7;
    // current range start and end dates (start is null for the whole time)
    private LocalDate rangeStart;
    private LocalDate rangeEnd;
    @Setter
    private String dateOfBirth;

    // all the received entries from database
    private List<Word> allEntries;
    // entries between rangeStart and rangeEnd
    private List<Word> newWords;
    private List<Word> newPhrases;

    // entries up to rangeEnd, including those before rangeStart
    private List<Word> totalWords;
    private List<Word> totalPhrases;

    public StatsPresenter(DataRepository repository, StatisticsView view) {
        this.repository = checkNotNull(repository, "mRepository can not be null");
        this.view = checkNotNull(view, "mView can not be null");
        // The range is set before the presenter is handed to the view, so rangeStart and rangeEnd
        // already hold the 7-day default.
        updateRange();
        this.view.setPresenter(this);
    }

    // start logic
    private double averagePronunciationRating(List<Word> entries) {
        if (entries.isEmpty()) {
            return 0;
        }
        int count = 0;
        int sum = 0;
        for (Word e : entries) {
            int pronunciationRate = e.getPronunciationRate();
            if (pronunciationRate >= 1 && pronunciationRate <= 5) {
                sum += pronunciationRate;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        } else {
            return (double) sum / (double) count;
        }
    }

    private LocalDate toLocalDate(Date d) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(d.getTime()), ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Same rule as averagePronunciationRating, applied to getUsageRate: values outside 1 to 5 are skipped,
     * and 0 is returned when none remain.
     */
    private double averageUsageRating(List<Word> entries) {
        if (entries.isEmpty()) {
            return 0;
        }
        int count = 0;
        int sum = 0;
        for (Word e : entries) {
            int usageRate = e.getUsageRate();
            if (usageRate >= 1 && usageRate <= 5) {
                sum += usageRate;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        } else {
            return (double) sum / (double) count;
        }
    }
    /**
     * load the entries of the current baby from the repository
     */
    private void loadData() {
        // The where clause reads babyId, so it has to be set before this runs.
        repository.getWords(getWhereClause(), getOrderClause(), new DataRepository.WordsCallback() {
            @Override
            public void onWordsLoaded(List<Word> words) {
                allEntries = words;
                distributeEntries(allEntries);
            }

            @Override
            public void onEmpty() {
                // allEntries becomes null only when a view exists. While it is null, period
                // changes skip redistribution.
                if (view != null) {
                    view.showNoData();
                    allEntries = null;
                }
            }
        });
    }

    private String getOrderClause() {
        return "date ASC, time ASC";
    }

    /**
     * produces graph data with the number of entries per day
     */
    private ArrayList<DataPoint> buildCountSeries(List<Word> entries) {
        ArrayList<DataPoint> seriesData = new ArrayList<DataPoint>();
        if (entries.isEmpty()) {
            return seriesData;
        }

        int counter = 0;
        LocalDate currentDate = rangeStart;
        LocalDate prevDate = null;

        for (int i = 0; i < entries.size(); i++) {
            Word entry = entries.get(i);
            LocalDate date = LocalDate.parse(entry.getDate());
            // With no range start (whole time), gap filling starts at the first entry's date.
            if (i == 0 && currentDate == null) {
                currentDate = date;
            }

            if (prevDate != null) {
                // dates are not the same so use previous date to create one value (number of entries
                // on the date) and rest the counter for the next date.
                if (date.equals(prevDate)) {
                    counter++;
                } else {
                    // create one value in graph view containing total number of
                    // entries on the prevDate
                    java.sql.Date d = java.sql.Date.valueOf(prevDate.toString());
                    seriesData.add(new DataPoint(d, counter));
                    // replace previous date with a new one
                    prevDate = date;
                    // replace counter by 1, one entry on the new date
                    counter = 1;
                }
            } else {
                // prevDate == null, first entry
                prevDate = date;
                counter++;
            }
        }
        // entries is non-empty, so counter is at least 1 here. seriesData therefore has an element
        // for get(count - 1) below.
        if (counter > 0) {
            java.sql.Date d = java.sql.Date.valueOf(prevDate.toString());
            seriesData.add(new DataPoint(d, counter));
        }
        // let's check if there is gaps between dates and insert dummy records.
        final ArrayList<DataPoint> temp = new ArrayList<>();

        LocalDate gapDate = currentDate;
        for (int i = 0; i < seriesData.size(); i++) {
            LocalDate date = toLocalDate(new Date((long) seriesData.get(i).getX()));
            // Missing days between counted dates are filled with zero, unlike the rating series,
            // which carries the previous total.
            if (!gapDate.equals(date)) {
                do {
                    java.sql.Date d = java.sql.Date.valueOf(gapDate.toString());
                    temp.add(new DataPoint(d, 0));
                    gapDate = gapDate.plusDays(1);
                } while(!gapDate.equals(date));
            }
            gapDate = gapDate.plusDays(1);
        }
        // insert missing dates up to end of period
        int count = seriesData.size();
        LocalDate end = toLocalDate(new Date((long) seriesData.get(count - 1).getX()));
        if ((count = (int) ChronoUnit.DAYS.between(end, rangeEnd)) > 0) {
            for (int i = 1; i <= count; i++) {
                java.sql.Date d = java.sql.Date.valueOf(end.plusDays(i).toString());
                temp.add(new DataPoint(d, 0));
            }
        }
        if (temp.size() > 0) {
            seriesData.addAll(temp);
        }
        // Filler points are appended after the real ones, so sorting by X restores date order for
        // the graph.
        Collections.sort(seriesData, new Comparator<DataPoint>() {
            @Override
            public int compare(DataPoint o1, DataPoint o2) {
                return Double.compare(o1.getX(), o2.getX());
            }
        });
        return seriesData;
    }

    private String getWhereClause() {
        return "(baby_id = " + babyId + ")";
    }

    /**
     * produces cumulative graph data
     * X axis = date
     * Y axis = number of entries so far
     */
    private ArrayList<DataPoint> buildTotalSeries(List<Word> entries) {

        final ArrayList<DataPoint> result = new ArrayList<DataPoint>();

        if (entries.isEmpty()) {
            return result;
        }

        int counter = 0;
        LocalDate currentDate = rangeStart;
        LocalDate prevDate = null;

        for (int i = 0; i < entries.size(); i++) {
            Word entry = entries.get(i);
            LocalDate date = LocalDate.parse(entry.getDate());
            // Entries are expected in ascending date order (see getOrderClause). Both series
            // builders only compare each entry with the previous date, so unsorted input would
            // split one day into several points.
            if (i == 0 && (currentDate == null || currentDate.isBefore(date))) {
                currentDate = date;
            }

            // Entries before currentDate add to the counter but get no point of their own, so the
            // first point already includes everything earlier.
            if (!date.isAfter(currentDate)) {
                counter++;
                continue;
            }
            if (prevDate == null) {
                // first entry after the current date: add a value on the current date
                java.sql.Date d = java.sql.Date.valueOf(currentDate.toString());
                result.add(new DataPoint(d, counter++));
                prevDate = date;

            } else if (!date.equals(prevDate)) {
                // create one value in graph view containing the number of
                // entries before the new date
                java.sql.Date d = java.sql.Date.valueOf(prevDate.toString());
                result.add(new DataPoint(d, counter++));
                // replace previous date with a new one
                prevDate = date;
            } else {
                counter++;
            }
        }
        // Every loop branch increments counter, so with non-empty entries this always runs and
        // result is never empty below.
        if (counter > 0) {
            // All entries fell before currentDate. A single point at currentDate then holds the
            // full total, with a zero at rangeStart when the two differ.
            if (prevDate == null) {
                if (rangeStart != null && !currentDate.equals(rangeStart)) {
                    // insert dummy data
                    result.add(new DataPoint(java.sql.Date.valueOf(rangeStart.toString()), 0));
                }
                prevDate = currentDate;
            }
            java.sql.Date d = java.sql.Date.valueOf(prevDate.toString());
            result.add(new DataPoint(d, counter));
        }
        // let's check if there is gaps between dates and insert dummy records.
        final ArrayList<DataPoint> temp = new ArrayList<>();

        LocalDate gapDate = toLocalDate(new Date((long) result.get(0).getX()));
        for (int i = 0; i < result.size(); i++) {
            LocalDate date = toLocalDate(new Date((long) result.get(i).getX()));
            if (!gapDate.equals(date)) {
                // i is never 0 here, because gapDate starts at the first point's date, so the
                // previous point always exists. Gaps take the previous total so the cumulative
                // line stays flat instead of dropping to zero.
                counter = (int) result.get(i - 1).getY();
                do {
                    java.sql.Date d = java.sql.Date.valueOf(gapDate.toString());
                    temp.add(new DataPoint(d, counter));
                    gapDate = gapDate.plusDays(1);
                } while(!gapDate.equals(date));
            }
            gapDate = gapDate.plusDays(1);
        }
        // insert missing dates with last counter value up to end of period
        int count = result.size();
        LocalDate end = toLocalDate(new Date((long) result.get(count - 1).getX()));
        if (( count = (int) ChronoUnit.DAYS.between(end, rangeEnd)) > 0) {
            counter = (int) result.get(result.size() - 1).getY();
            for (int i = 1; i <= count; i++) {
                java.sql.Date d = java.sql.Date.valueOf(end.plusDays(i).toString());
                temp.add(new DataPoint(d, counter));
            }
        }
        if (temp.size() > 0) {
            result.addAll(temp);
        }
        Collections.sort(result, new Comparator<DataPoint>() {
            @Override
            public int compare(DataPoint o1, DataPoint o2) {
                return Double.compare(o1.getX(), o2.getX());
            }
        });
        return result;
    }
    /**
     * prepare rangeStart and rangeEnd dates
     */
    private void updateRange() {
        switch (period) {
            // CUSTOM_PERIOD falls into default, which leaves the current range unchanged. The
            // range is set through onCustomPeriodSelected instead.
            default:
                break;
            case DAYS_7:
                rangeEnd = LocalDate.now();
                rangeStart = rangeEnd.minusDays( 6);
                break;
            case DAYS_30:
                rangeEnd = LocalDate.now();
                rangeStart = rangeEnd.minusDays(29);
                break;
            case DAYS_60:
                rangeEnd = LocalDate.now();
                rangeStart = rangeEnd.minusDays(59);
                break;
            case DAYS_90:
                rangeEnd = LocalDate.now();
                rangeStart = rangeEnd.minusDays(89);
                break;
            // A null rangeStart makes distributeEntries take every entry up to any date.
            case WHOLE_TIME:
                rangeEnd = LocalDate.now();
                rangeStart = null;
                break;
        }
    }

    /**
     * Filter entries based on current range and update the view
     */
    private void distributeEntries(List<Word> list) {
        // The lists are rebuilt on every call, so a range change never leaves stale entries.
        newWords = new ArrayList<>();
        newPhrases = new ArrayList<>();
        totalWords = new ArrayList<>();
        totalPhrases = new ArrayList<>();

        for (Word s : list) {
            if (s.isWordType()) {
                LocalDate d = LocalDate.parse(s.getDate());
                // With a start date, the total lists keep everything up to rangeEnd, including
                // earlier entries. The new lists keep only dates from rangeStart to rangeEnd.
                // Without a start date, both get every entry and rangeEnd is ignored.
                if (rangeStart != null) {
                    if (d.compareTo(rangeEnd) > 0) {
                        continue;
                    }
                    totalWords.add(s);
                    if (d.compareTo(rangeStart) < 0) {
                        continue;
                    }
                    newWords.add(s);
                } else {
                    newWords.add(s);
                    totalWords.add(s);
                }
            } else {
                LocalDate d = LocalDate.parse(s.getDate());
                if (rangeStart != null) {
                    if (d.compareTo(rangeEnd) > 0) {
                        continue;
                    }
                    totalPhrases.add(s);
                    if (d.compareTo(rangeStart) < 0) {
                        continue;
                    }
                    newPhrases.add(s);
                } else {
                    newPhrases.add(s);
                    totalPhrases.add(s);
                }
            }
        }
        if (view != null) {
            view.hideNoData();
            view.showTotalCounts(totalWords.size(), totalPhrases.size());
            view.showNewCounts(newWords.size(), newPhrases.size());
            view.showTotalRates(averagePronunciationRating(totalWords), averageUsageRating(totalWords),
                    averagePronunciationRating(totalPhrases), averageUsageRating(totalPhrases));
            view.showNewRates(averagePronunciationRating(newWords), averageUsageRating(newWords),
                    averagePronunciationRating(newPhrases), averageUsageRating(newPhrases));

            // The cumulative series uses the total lists so its first point carries the count
            // from before rangeStart. The per-day series below uses only the in-range lists.
            ArrayList<DataPoint> wordTotals = buildTotalSeries(totalWords);
            ArrayList<DataPoint> phraseTotals = buildTotalSeries(totalPhrases);
            view.showTotalCountGraph(wordTotals, phraseTotals);

            ArrayList<DataPoint> wordCounts = buildCountSeries(newWords);
            ArrayList<DataPoint> phraseCounts = buildCountSeries(newPhrases);
            view.showNewCountGraph(wordCounts, phraseCounts);
        }
    }

    // end logic

    /*
     *  start implementing PeriodPresenter
     */

    @Override
    public void onCustomPeriodOptionSelected() {
        // Preset periods open the period dialog from dateOfBirth. A custom period shows its own start and
        // end instead.
        if (period != PeriodOption.CUSTOM_PERIOD && view != null) {
            view.showPeriodDialog(dateOfBirth, null, null);
        } else if (view != null) {
            view.showPeriod(rangeStart, rangeEnd);
        }
    }

    /**
     * Opens the period dialog on the current range, so it can be changed
     */
    @Override
    public void onPeriodButtonClicked() {
        if (view != null)
            view.showPeriodDialog(dateOfBirth, rangeStart == null ? null : rangeStart.toString(),
                    rangeEnd.toString());
    }

    @Override
    public void onPeriodOptionSelected(PeriodOption option) {
        if (period != option) {
            period = option;
            updateRange();

            // An empty or missing list is not redistributed, so the view keeps what it showed.
            if (allEntries != null && allEntries.size() > 0) {
                distributeEntries(allEntries);
            }
        }
    }

    @Override
    public void onCustomPeriodSelected(LocalDate start, LocalDate end) {
        period = PeriodOption.CUSTOM_PERIOD;
        rangeEnd = end;
        rangeStart = start;
        if (view != null) {
            view.showPeriod(start, end);
        }
        // Unlike a period change, an empty list is still distributed here, which pushes empty
        // series to the view.
        if (allEntries != null) {
            distributeEntries(allEntries);
        }
    }

    @Override
    public void load() {
       // This is the only place in this class that triggers loadData.
       loadData();
    }
}
