package com.gmail.bigmeapps.babywords.period;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ThemedSpinnerAdapter;
import androidx.fragment.app.Fragment;

import com.gmail.bigmeapps.babywords.R;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the click listener for the period button and both section headers, and onClick tells
 * them apart by view id.
 */
public class StatisticsFragment extends Fragment implements StatisticsView, View.OnClickListener {

    private AppCompatButton periodButton;
    private View statsLayout;
    private View noDataLayout;
    private TextView wordCountTotalTv;
    private TextView phraseCountTotalTv;
    private TextView newWordsCountTv;
    private TextView newPhrasesCountTv;
    private TextView wordTotalPronunciationRateTv;
    private TextView wordTotalUsageRateTv;
    private TextView phraseTotalPronunciationRateTv;
    private TextView phraseTotalUsageRateTv;
    private TextView newWordPronunciationRateTv;
    private TextView newWordUsageRateTv;
    private TextView newPhrasePronunciationRateTv;
    private TextView newPhraseUsageRateTv;
    private AppCompatRatingBar wordTotalPronunciationRatingBar;
    private AppCompatRatingBar wordTotalUsageRatingBar;
    private AppCompatRatingBar phraseTotalPronunciationRatingBar;
    private AppCompatRatingBar phraseTotalUsageRatingBar;
    private AppCompatRatingBar newWordPronunciationRatingBar;
    private AppCompatRatingBar newWordUsageRatingBar;
    private AppCompatRatingBar newPhrasePronunciationRatingBar;
    private AppCompatRatingBar newPhraseUsageRatingBar;
    private AppCompatImageView showTotalCountIcon;
    private AppCompatImageView showNewCountIcon;
    private AppCompatSpinner periodSpinner;
    private GraphView newCountGraph;
    private GraphView totalCountGraph;
    /**
     * Captured in onCreateView and used by showCountGraph to resolve the series colors.
     */
    private Context context;
    /**
     * Built in onCreateView with the "dd LLL" pattern (day plus standalone short month) and used
     * only to label the period button.
     */
    private org.threeten.bp.format.DateTimeFormatter dateFormat;
    /**
     * Stays null until setPresenter runs, and the presenter is never created here.
     */
    private PeriodPresenter presenter;
    /**
     * Both expandable layouts start GONE, and onClick treats GONE as the collapsed state.
     */
    private LinearLayout newCountExpandableLayout;
    private LinearLayout totalCountExpandableLayout;

    /**
     * Takes no arguments, so the presenter has to be supplied separately through setPresenter.
     */
    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    /**
     * Builds an int animator that writes each frame's value into the height of the layout picked
     * by layoutId. The listener reads the fields rather than a passed view, so it needs
     * onCreateView to have run, and an id other than the two known ones changes nothing.
     */
    private ValueAnimator createHeightAnimator(int startValue, int endValue, int layoutId) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams;
                int value = (int) valueAnimator.getAnimatedValue();
                switch (layoutId) {
                    case R.id.total_count_graph_expandable_layout:
                        layoutParams = totalCountExpandableLayout.getLayoutParams();
                        layoutParams.height = value;
                        totalCountExpandableLayout.setLayoutParams(layoutParams);
                        break;
                    case R.id.new_count_graph_expandable_layout:
                        layoutParams = newCountExpandableLayout.getLayoutParams();
                        layoutParams.height = value;
                        newCountExpandableLayout.setLayoutParams(layoutParams);
                        break;
                }
            }
        });
        return valueAnimator;
    }

    /**
     * Shrinks the section from its current height to 0 and sets it to GONE only when the animation
     * ends. Until then onClick still sees the section as open.
     */
    private void collapse(LinearLayout layoutView) {
        // Uses the laid-out height, so a section drawn at 600 px animates from 600 down to 0.
        final int startHeight = layoutView.getHeight();
        final int finalHeight = 0;
        final int layoutId = layoutView.getId();

        ValueAnimator animator = createHeightAnimator(startHeight, finalHeight, layoutId);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                switch (layoutId) {
                    case R.id.total_count_graph_expandable_layout:
                        totalCountExpandableLayout.setVisibility(View.GONE);
                        break;
                    case R.id.new_count_graph_expandable_layout:
                        newCountExpandableLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The arrow icon is swapped as soon as the animation starts, not when it ends.
        animator.start();

        switch (layoutId) {
            case R.id.total_count_graph_expandable_layout:
                showTotalCountIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
                break;
            case R.id.new_count_graph_expandable_layout:
                showNewCountIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
                break;
        }
    }

    /**
     * The view is made VISIBLE before measuring, so the growing height is drawn and onClick sees
     * the section as open at once.
     */
    private void expand(LinearLayout layoutView) {
        layoutView.setVisibility(View.VISIBLE);

        final int layoutId = layoutView.getId();

        // Measuring with UNSPECIFIED specs lets the layout report its natural height with no
        // parent limit. Content 480 px tall therefore animates from 0 to 480, and the last frame
        // leaves that fixed pixel height in the layout params.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layoutView.measure(widthSpec, heightSpec);
        ValueAnimator animator = createHeightAnimator(0, layoutView.getMeasuredHeight(),
                layoutId);
        animator.start();

        switch (layoutId) {
            case R.id.total_count_graph_expandable_layout:
                showTotalCountIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);
                break;
            case R.id.new_count_graph_expandable_layout:
                showNewCountIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);
                break;
        }
    }

    /**
     * Only forwards to presenter.load(), so it needs setPresenter to have been called first.
     */
    public void refresh() {
        presenter.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container.
        final View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        context = getContext();
        noDataLayout = view.findViewById(R.id.no_data_layout);
        statsLayout = view.findViewById(R.id.stats_layout);

        wordCountTotalTv = view.findViewById(R.id.word_count_total_tv);
        wordTotalPronunciationRateTv = view.findViewById(R.id.word_total_pronunciation_rate_tv);
        wordTotalPronunciationRatingBar = view.findViewById(R.id.word_total_pronunciation_rating_bar);
        wordTotalUsageRateTv = view.findViewById(R.id.word_total_usage_rate_tv);
        wordTotalUsageRatingBar = view.findViewById(R.id.word_total_usage_rating_bar);
        phraseCountTotalTv = view.findViewById(R.id.phrase_count_total_tv);
        phraseTotalPronunciationRateTv = view.findViewById(R.id.phrase_total_pronunciation_rate_tv);
        phraseTotalPronunciationRatingBar = view.findViewById(R.id.phrase_total_pronunciation_rating_bar);
        phraseTotalUsageRateTv = view.findViewById(R.id.phrase_total_usage_rate_tv);
        phraseTotalUsageRatingBar = view.findViewById(R.id.phrase_total_usage_rating_bar);
        totalCountGraph = view.findViewById(R.id.total_count_graph);
        totalCountExpandableLayout = view.findViewById(R.id.total_count_graph_expandable_layout);
        // Both graph sections start collapsed, which matches onClick's GONE-means-collapsed test.
        totalCountExpandableLayout.setVisibility(View.GONE);
        // The local header variable is reused for the second header. Both headers register this
        // fragment as listener, and onClick tells them apart by id.
        View header = view.findViewById(R.id.total_count_header);
        showTotalCountIcon = header.findViewById(R.id.show_total_count_graph_icon);
        header.setOnClickListener(this);

        newWordsCountTv = view.findViewById(R.id.new_words_count_tv);
        newWordPronunciationRateTv = view.findViewById(R.id.new_word_pronunciation_rate_tv);
        newWordPronunciationRatingBar = view.findViewById(R.id.new_word_pronunciation_rating_bar);
        newWordUsageRateTv = view.findViewById(R.id.new_word_usage_rate_tv);
        newWordUsageRatingBar = view.findViewById(R.id.new_word_usage_rating_bar);
        newPhrasesCountTv = view.findViewById(R.id.new_phrases_count_tv);
        newPhrasePronunciationRateTv = view.findViewById(R.id.new_phrase_pronunciation_rate_tv);
        newPhrasePronunciationRatingBar = view.findViewById(R.id.new_phrase_pronunciation_rating_bar);
        newPhraseUsageRateTv = view.findViewById(R.id.new_phrase_usage_rate_tv);
        newPhraseUsageRatingBar = view.findViewById(R.id.new_phrase_usage_rating_bar);
        newCountGraph = view.findViewById(R.id.new_count_graph);

        newCountExpandableLayout = view.findViewById(R.id.new_count_graph_expandable_layout);
        newCountExpandableLayout.setVisibility(View.GONE);
        header = view.findViewById(R.id.new_count_header);
        showNewCountIcon = header.findViewById(R.id.show_new_count_graph_icon);
        header.setOnClickListener(this);

        // Uses the threeten backport formatter, which matches the LocalDate values passed to
        // showPeriod.
        dateFormat = org.threeten.bp.format.DateTimeFormatter.ofPattern("dd LLL");

        periodButton = view.findViewById(R.id.period_button);
        periodButton.setOnClickListener(this);
        periodSpinner = view.findViewById(R.id.period_spinner);
        // Spinner entries come from this resource array, so the position-to-option mapping in
        // onItemSelected (0 to 5) must follow the array's order.
        String[] periods = getResources().getStringArray(R.array.stats_periods);
        PeriodAdapter periodAdapter = new PeriodAdapter(view.getContext(), periods);
        periodSpinner.setAdapter(periodAdapter);
        // Each selection goes to the presenter, so a change of period triggers a presenter reload
        // rather than any local recomputation.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any spinner choice hides the period button. It reappears only when the presenter
                // calls showPeriod.
                if (periodButton.getVisibility() == View.VISIBLE) {
                    periodButton.setVisibility(View.GONE);
                }

                // The spinner position maps straight to an option; for example, position 2 sends
                // PeriodOption.DAYS_60.
                switch (position) {
                    case 0:
                        presenter.onPeriodOptionSelected(PeriodOption.DAYS_7);
                        break;
                    case 1:
                        presenter.onPeriodOptionSelected(PeriodOption.DAYS_30);
                        break;
                    case 2:
                        presenter.onPeriodOptionSelected(PeriodOption.DAYS_60);
                        break;
                    case 3:
                        presenter.onPeriodOptionSelected(PeriodOption.DAYS_90);
                        break;
                    case 4:
                        presenter.onPeriodOptionSelected(PeriodOption.WHOLE_TIME);
                        break;
                    case 5:
                        // Position 5 does not pick a fixed option; it goes to onCustomPeriodOptionSelected()
                        // instead.
                        presenter.onCustomPeriodOptionSelected();
                        break;
                    // Positions beyond the six known entries are ignored.
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    @Override
    public void showTotalRates(double wordPronunciation, double wordUsage, double phrasePronunciation, double phraseUsage) {
        // The "#.00" pattern always gives two decimals and has no forced integer digit: 3.456
        // becomes "3.46" and 0.5 becomes ".50".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String pronunciationWords = decimalFormat.format(wordPronunciation);
        String usageWords = decimalFormat.format(wordUsage);
        String pronunciationPhrases = decimalFormat.format(phrasePronunciation);
        String usagePhrases = decimalFormat.format(phraseUsage);

        // Only an exact zero is replaced by "--", so a rate of 0.001 still prints as ".00".
        if (wordPronunciation == 0) {
            pronunciationWords = "--";
        }
        if (wordUsage == 0) {
            usageWords = "--";
        }
        if (phrasePronunciation == 0) {
            pronunciationPhrases = "--";
        }
        if (phraseUsage == 0) {
            usagePhrases = "--";
        }

        wordTotalPronunciationRateTv.setText(pronunciationWords);
        // The rating bar gets the raw value cast to float, not the rounded text, so it can show
        // more precision than the label.
        wordTotalPronunciationRatingBar.setRating((float) wordPronunciation);
        wordTotalUsageRateTv.setText(usageWords);
        wordTotalUsageRatingBar.setRating((float) wordUsage);
        phraseTotalPronunciationRateTv.setText(pronunciationPhrases);
        phraseTotalPronunciationRatingBar.setRating((float) phrasePronunciation);
        phraseTotalUsageRateTv.setText(usagePhrases);
        phraseTotalUsageRatingBar.setRating((float) phraseUsage);
    }

    @Override
    public void showNewCounts(int wordCount, int phraseCount) {
        // Counts are shown as plain decimal strings with no grouping.
        newWordsCountTv.setText(String.valueOf(wordCount));
        newPhrasesCountTv.setText(String.valueOf(phraseCount));
    }

    @Override
    public void setPresenter(PeriodPresenter presenter) {
        // checkNotNull throws NullPointerException on null, so this method never stores a null
        // presenter.
        this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showPeriod(org.threeten.bp.LocalDate startDate, org.threeten.bp.LocalDate endDate) {
        // The button only appears once a period has been reported, and tapping it goes to
        // presenter.onPeriodButtonClicked().
        if (periodButton.getVisibility() == View.GONE) {
            periodButton.setVisibility(View.VISIBLE);
        }
        // The label is the start and end dates, each in the "dd LLL" pattern, joined by " - ".
        String period = startDate.format(dateFormat) + " - " +  endDate.format(dateFormat);
        periodButton.setText(period);
    }

    @Override
    public void showPeriodDialog(String dateOfBirth, String startDate, String endDate) {
        // The three strings are handed to the dialog unchanged, and its listener connects the
        // result back to the spinner and the presenter.
        ChoosePeriodDialog.newInstance(dateOfBirth, startDate, endDate, new ChoosePeriodDialog.PeriodSelectionListener() {
            @Override
            public void onCancel() {
                // Cancelling moves the spinner back to position 0. When that changes the
                // selection, onItemSelected sends DAYS_7 to the presenter and hides the period
                // button.
                periodSpinner.setSelection(0);
            }

            @Override
            public void onPeriodSelected(org.threeten.bp.LocalDate startDate, org.threeten.bp.LocalDate endDate) {
                // The picked range goes to the presenter, which decides what to load and report
                // back.
                presenter.onCustomPeriodSelected(startDate, endDate);
            }
        }).show(getFragmentManager(), "ChoosePeriodDialog");
    }

    @Override
    public void showNewCountGraph(ArrayList<DataPoint> wordsPoints, ArrayList<DataPoint> phrasesPoints) {
        // Unlike showTotalCountGraph, this does not reset the vertical label count before drawing,
        // so the new-count graph keeps whatever count it had.
        showCountGraph(newCountGraph, wordsPoints, phrasesPoints);
    }

    /**
     * Draws one count graph; the new-count and total-count graphs follow the same rules.
     */
    private void showCountGraph(GraphView graph, ArrayList<DataPoint> wordsPoints, ArrayList<DataPoint> phrasesPoints) {
        // Hidden and removeAllSeries() called first, so every early return below leaves an empty, hidden graph
        // rather than the previous period's data.
        graph.setVisibility(View.GONE);
        graph.removeAllSeries();

        // Sizes are read before conversion so the case with no points at all can return early with
        // the graph hidden.
        int wordsPointsCount = wordsPoints.size();
        int phrasesPointsCount = phrasesPoints.size();

        if (wordsPointsCount == 0 && phrasesPointsCount == 0) {
            return;
        }

        // Conversion to arrays is needed because LineGraphSeries takes a DataPoint array, and the
        // arrays give the first and last X values below.
        DataPoint[] wordsDataPoints = wordsPoints.toArray(new DataPoint[0]);
        DataPoint[] phrasesDataPoints = phrasesPoints.toArray(new DataPoint[0]);

        // Both series are always built, even from an empty array, and the isEmpty checks near the
        // end decide which ones are added.
        LineGraphSeries<DataPoint> wordsSeries = new LineGraphSeries<>(wordsDataPoints);
        wordsSeries.setTitle(getResources().getString(R.string.words));
        wordsSeries.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.purple_400));
        wordsSeries.setDrawDataPoints(true);
        wordsSeries.setDataPointsRadius(4.0F);

        LineGraphSeries<DataPoint> phrasesSeries = new LineGraphSeries<>(phrasesDataPoints);
        phrasesSeries.setTitle(getResources().getString(R.string.phrases));
        phrasesSeries.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.green_400));
        phrasesSeries.setDrawDataPoints(true);
        phrasesSeries.setDataPointsRadius(4.0F);

        // DateAsXAxisLabelFormatter reads each X value as a millisecond timestamp, so the
        // presenter's X values must be epoch milliseconds for the "dd MMM" labels to make sense.
        graph.getGridLabelRenderer().setLabelFormatter(new com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter(getActivity(), new SimpleDateFormat("dd MMM", Locale.getDefault())));
        graph.getGridLabelRenderer().setNumHorizontalLabels(4);

        // Manual bounds make the viewport use the range computed below instead of the series' own
        // extent.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setYAxisBoundsManual(true);

        int maxY;
        int minY;
        long maxX;
        long minX;

        if (wordsDataPoints.length > 0 && phrasesDataPoints.length > 0) {
            // The X range comes from the first and last points, so each list must be in ascending
            // getX() order; unsorted input would cut points off the viewport.
            maxX = (long) Math.max(wordsDataPoints[wordsDataPoints.length - 1].getX(), phrasesDataPoints[phrasesDataPoints.length - 1].getX());
            minX = (long) Math.min(wordsDataPoints[0].getX(), phrasesDataPoints[0].getX());
            // The lowest Y is truncated and lowered by one to leave a margin below the data: a
            // lowest value of 7 gives 6, which the rounding below turns into 5.
            minY = (int) Math.min(wordsSeries.getLowestValueY(), phrasesSeries.getLowestValueY()) - 1;
            maxY = (int) Math.max(wordsSeries.getHighestValueY(), phrasesSeries.getHighestValueY());
        } else if (wordsDataPoints.length > 0) {
            // With only words present, both X and Y bounds come from the words series alone.
            maxX = (long) wordsDataPoints[wordsDataPoints.length - 1].getX();
            minX = (long) wordsDataPoints[0].getX();
            minY = (int) wordsSeries.getLowestValueY() - 1;
            maxY = (int) wordsSeries.getHighestValueY();
        } else if (phrasesDataPoints.length > 0) {
            // With only phrases present, both X and Y bounds come from the phrases series alone.
            maxX = (long) phrasesDataPoints[phrasesDataPoints.length - 1].getX();
            minX = (long) phrasesDataPoints[0].getX();
            minY = (int) phrasesSeries.getLowestValueY() - 1;
            maxY = (int) phrasesSeries.getHighestValueY();
        } else {
            return;
        }

        // A lowest value of 0 gives -1, and this clamp pulls it back to 0.
        if (minY < 0) minY = 0;

        // Round the lower Y bound down to a multiple of 5
        if (minY > 0 && minY % 5 != 0) {
            // The loop also stops at 0, so 13 becomes 10, 6 becomes 5 and 3 becomes 0.
            while (minY % 5 != 0 && minY > 0) {
                minY--;
            }
        }

        // Upper Y bound rule: above 11 and off a multiple of 5, round up to the next multiple,
        // e.g. 17 becomes 20 and 12 becomes 15; at 11 or below, add one and pass maxY + 1 to setNumVerticalLabels(),
        // e.g. 8 becomes 9 and setNumVerticalLabels() gets 10; otherwise keep maxY and pass 5.
        if (maxY > 11 && maxY % 5 != 0) {
            while (maxY % 5 != 0) {
                maxY++;
            }
        } else if (maxY <= 11) {
            maxY++;
            graph.getGridLabelRenderer().setNumVerticalLabels(maxY + 1);
        } else {
            graph.getGridLabelRenderer().setNumVerticalLabels(5);
        }

        // X bounds were cast to long, so fractional timestamps are truncated to whole
        // milliseconds.
        graph.getViewport().setMaxX(maxX);
        graph.getViewport().setMinX(minX);
        graph.getViewport().setMaxY(maxY);
        graph.getViewport().setMinY(minY);
        // Horizontal zoom and scroll are allowed, while the vertical axis can be scrolled but not
        // zoomed.
        graph.getViewport().setScalable(true);
        graph.getViewport().setScalableY(false);
        graph.getViewport().setScrollable(true);
        graph.getViewport().setScrollableY(true);

        // The legend at the top shows the titles set on the series that are actually added.
        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setAlign(com.jjoe64.graphview.LegendRenderer.LegendAlign.TOP);
        // With human rounding off, labels follow the exact bounds set above instead of being
        // rounded to values the library picks.
        graph.getGridLabelRenderer().setHumanRounding(false);
        graph.setMinimumHeight(500);

        // A series is added only when it has points, so an empty words or phrases list leaves no
        // line and no legend entry.
        if (!wordsSeries.isEmpty()) {
            graph.addSeries(wordsSeries);
        }

        if (!phrasesSeries.isEmpty()) {
            graph.addSeries(phrasesSeries);
        }

        // Scrolls to the latest X values, so the most recent dates are in view when the graph is
        // zoomed.
        graph.getViewport().scrollToEnd();
        // The graph becomes visible only on this path, after bounds and series are fully set.
        graph.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNewRates(double wordPronunciation, double wordUsage, double phrasePronunciation, double phraseUsage) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String pronunciationWords = decimalFormat.format(wordPronunciation);
        String usageWords = decimalFormat.format(wordUsage);
        String pronunciationPhrases = decimalFormat.format(phrasePronunciation);
        String usagePhrases = decimalFormat.format(phraseUsage);

        // Same "--" rule as showTotalRates, here for the new-item rates.
        if (wordPronunciation == 0) {
            pronunciationWords = "--";
        }
        if (wordUsage == 0) {
            usageWords = "--";
        }
        if (phrasePronunciation == 0) {
            pronunciationPhrases = "--";
        }
        if (phraseUsage == 0) {
            usagePhrases = "--";
        }

        // Each label and its rating bar are fed from the same value, and a zero still sets the bar
        // to 0 while the label shows "--".
        newWordPronunciationRateTv.setText(pronunciationWords);
        newWordPronunciationRatingBar.setRating((float) wordPronunciation);
        newWordUsageRateTv.setText(usageWords);
        newWordUsageRatingBar.setRating((float) wordUsage);
        newPhrasePronunciationRateTv.setText(pronunciationPhrases);
        newPhrasePronunciationRatingBar.setRating((float) phrasePronunciation);
        newPhraseUsageRateTv.setText(usagePhrases);
        newPhraseUsageRatingBar.setRating((float) phraseUsage);
    }

    @Override
    public void showTotalCounts(int wordCount, int phraseCount) {
        // Counts are written as plain decimal strings, like showNewCounts does for the new-item
        // counts.
        wordCountTotalTv.setText(String.valueOf(wordCount));
        phraseCountTotalTv.setText(String.valueOf(phraseCount));
    }

    @Override
    public void showTotalCountGraph(ArrayList<DataPoint> wordsPoints, ArrayList<DataPoint> phrasesPoints) {
        // Set first, so a maxY above 11 that is rounded up gets 5 labels here, where the new-count
        // graph keeps the label count it had.
        totalCountGraph.getGridLabelRenderer().setNumVerticalLabels(5);
        showCountGraph(totalCountGraph, wordsPoints, phrasesPoints);
    }

    @Override
    public void showNoData() {
        // hideNoData() reverses both visibilities.
        statsLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoData() {
        // Called by the presenter when data exists, to swap back from the no-data layout.
        noDataLayout.setVisibility(View.GONE);
        statsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, and clicks from any other view fall through to the default
        // case and do nothing.
        switch (v.getId()) {
            case R.id.period_button:
                presenter.onPeriodButtonClicked();
                break;
            case R.id.total_count_header:
                // GONE means fully collapsed, because collapse sets GONE only after its animation
                // ends.
                if (totalCountExpandableLayout.getVisibility() == View.GONE) {
                    expand(totalCountExpandableLayout);
                } else {
                    collapse(totalCountExpandableLayout);
                }
                break;
            case R.id.new_count_header:
                if (newCountExpandableLayout.getVisibility() == View.GONE) {
                    expand(newCountExpandableLayout);
                } else {
                    collapse(newCountExpandableLayout);
                }
                break;
            default:
                break;
        }
    }

    /**
     * An ArrayAdapter that implements ThemedSpinnerAdapter, so dropdown rows are inflated with
     * whatever theme the spinner supplies through setDropDownViewTheme, held by the Helper.
     */
    private static class PeriodAdapter extends ArrayAdapter<String> implements ThemedSpinnerAdapter {

        private final ThemedSpinnerAdapter.Helper themeHelper;

        public PeriodAdapter(Context context, String[] values) {
            // The same platform layout serves both the closed spinner and the dropdown rows.
            super(context, android.R.layout.simple_list_item_1, values);
            this.themeHelper = new ThemedSpinnerAdapter.Helper(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused as it is, and only its text is reset below, so every row
            // must come from the same layout.
            if (convertView == null) {
                view = themeHelper.getDropDownViewInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            } else {
                view = convertView;
            }
            // android.R.id.text1 is the TextView inside simple_list_item_1.
            TextView textView = view.findViewById(android.R.id.text1);
            textView.setText(getItem(position));
            return view;
        }

        @Override
        public Resources.Theme getDropDownViewTheme() {
            // Both theme methods delegate to the Helper, which keeps the theme that
            // getDropDownViewInflater uses.
            return themeHelper.getDropDownViewTheme();
        }

        @Override
        public void setDropDownViewTheme(Resources.Theme theme) {
            // Setting a theme here changes how later dropdown rows are inflated, but not rows
            // already created.
            themeHelper.setDropDownViewTheme(theme);
        }
    }
}
