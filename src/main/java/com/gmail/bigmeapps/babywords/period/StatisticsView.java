package com.gmail.bigmeapps.babywords.period;

import com.gmail.bigmeapps.babywords.BasePresenter;
import com.jjoe64.graphview.j.b_2;

import d.a.a.f;

import java.util.ArrayList;

public interface StatisticsView
        extends BasePresenter<PeriodPresenter>
{
    void showPeriod(f startDate, f endDate);

    void showHeader(String title, String description, String date);

    /**
     * Each series comes with its own average points, passed second.
     */
    void setPrimarySeries(ArrayList<b_2> points, ArrayList<b_2> averagePoints);

    void setSecondarySeries(ArrayList<b_2> points, ArrayList<b_2> averagePoints);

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
