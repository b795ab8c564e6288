package com.gmail.bigmeapps.babywords.period;

import com.gmail.bigmeapps.babywords.BasePresenter;
import com.jjoe64.graphview.series.DataPoint;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;

public interface StatisticsView
        extends BasePresenter<PeriodPresenter>
{
    void showPeriod(LocalDate startDate, LocalDate endDate);

    void showPeriodDialog(String dateOfBirth, String startDate, String endDate);

    /**
     * Each graph gets the word points first, then the phrase points.
     */
    void showNewCountGraph(ArrayList<DataPoint> wordPoints, ArrayList<DataPoint> phrasePoints);

    void showTotalCountGraph(ArrayList<DataPoint> wordPoints, ArrayList<DataPoint> phrasePoints);

    void showTotalCounts(int wordCount, int phraseCount);

    /**
     * The word rates come first, each as pronunciation, then usage. showNewRates uses the same
     * order.
     */
    void showTotalRates(double wordPronunciation, double wordUsage, double phrasePronunciation, double phraseUsage);

    void showNewRates(double wordPronunciation, double wordUsage, double phrasePronunciation, double phraseUsage);

    void showNewCounts(int wordCount, int phraseCount);

    void showNoData();

    void hideNoData();
}
