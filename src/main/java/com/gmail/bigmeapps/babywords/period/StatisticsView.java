package com.gmail.bigmeapps.babywords.period;

import com.gmail.bigmeapps.babywords.BasePresenter;
import com.jjoe64.graphview.series.DataPoint;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;

public interface StatisticsView
        extends BasePresenter<PeriodPresenter>
{
    void showPeriod(LocalDate startDate, LocalDate endDate);

    void showHeader(String title, String description, String date);

    /**
     * Each series comes with its own average points, passed second.
     */
    void setPrimarySeries(ArrayList<DataPoint> points, ArrayList<DataPoint> averagePoints);

    void setSecondarySeries(ArrayList<DataPoint> points, ArrayList<DataPoint> averagePoints);

    void setLabelRange(int minX, int maxX);

    /**
     * Each axis is given as min, then max, with the x axis first. setMaxViewport uses the same
     * order.
     */
    void setViewport(double xAxisMin, double xAxisMax, double yAxisMin, double yAxisMax);

    void setMaxViewport(double xAxisMin, double xAxisMax, double yAxisMin, double yAxisMax);

    void setAxisRange(int minY, int maxY);

    void showLoading();

    void hideLoading();
}
