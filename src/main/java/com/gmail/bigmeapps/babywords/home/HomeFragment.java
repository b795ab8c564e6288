/*
 * Home screen that shows the baby's age, the word and phrase counts, cards for the most recent
 * word, the most recent phrase and the first word, and a staged rating prompt. A HomePresenter,
 * attached through setPresenter, decides what to show and calls the show and hide methods here.
 * Card clicks go to the presenter, which answers through openEntry, and openEntry passes the id on
 * to the host Callback. Lifecycle order matters: onCreate sets the date formatter, preferences and
 * context that onCreateView and the show methods rely on, and onResume asks for one refresh when
 * the fragment was created for a first launch.
 */
package com.gmail.bigmeapps.babywords.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;

import com.gmail.bigmeapps.babywords.R;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;

public class HomeFragment extends Fragment implements HomeView {

    /**
     * Shown and hidden together with ageTv; showAge makes both invisible when the age cannot be
     * formatted.
     */
    private TextView age;

    /**
     * Receives the formatted age text from showAge.
     */
    private TextView ageTv;

    private TextView wordCountTv;

    private TextView phraseCountTv;

    /**
     * The recent-word and recent-phrase show methods turn this on and noDataLayout off; showNoData
     * does the reverse.
     */
    private View dataLayout;

    private View noDataLayout;

    private MaterialCardView wordCard;

    private TextView recentWordText;

    private TextView word;

    private TextView wordDate;

    private TextView wordAge;

    private TextView wordComment;

    private AppCompatRatingBar wordPronunciationRatingBar;

    private AppCompatRatingBar wordUsageRatingBar;

    /**
     * Badge holding the first character of the recent word, drawn over wordLabel.
     */
    private TextView letter;

    /**
     * Gets a new random palette tint each time a recent word is shown.
     */
    private AppCompatImageView wordLabel;

    private MaterialCardView phraseCard;

    private TextView recentPhraseText;

    private TextView phrase;

    private TextView phraseDate;

    private TextView phraseAge;

    private TextView phraseComment;

    private AppCompatRatingBar phrasePronunciationRatingBar;

    private AppCompatRatingBar phraseUsageRatingBar;

    private AppCompatImageView phraseLabel;

    private MaterialCardView firstWordCard;

    private TextView firstWordText;

    private TextView firstWord;

    private TextView firstWordDate;

    private TextView firstWordAge;

    private TextView firstWordComment;

    private AppCompatRatingBar firstWordPronunciationRatingBar;

    private AppCompatRatingBar firstWordUsageRatingBar;

    /**
     * First stage of the rating prompt: yesButton leads to rateCardPositive and notReallyButton
     * leads to feedbackCard.
     */
    private View rateCard;

    private AppCompatButton yesButton;

    private AppCompatButton notReallyButton;

    /**
     * Second stage after a yes answer, offering to open the store listing.
     */
    private View rateCardPositive;

    private AppCompatButton okSureRate1Button;

    private AppCompatButton noThanksRate1Button;

    /**
     * Second stage after a not-really answer, offering to send feedback by mail.
     */
    private View feedbackCard;

    private AppCompatButton okSureRate2Button;

    private AppCompatButton noThanksRate2Button;

    /**
     * Receives selected entry ids. It is set in onAttach only when the host implements Callback
     * and is cleared in onDetach.
     */
    private Callback callback;

    /**
     * Settings store holding the rating-prompt keys got_rate_response, installation_date and
     * use_count.
     */
    private AppSettings preferences;

    /**
     * Taken from getContext() in onCreate and used for colors, toasts and the package name.
     */
    private Context context;

    /**
     * Set by setPresenter. It must be in place before onResume or any card click, because both
     * call it without a null check.
     */
    private HomePresenter presenter;

    /**
     * Color resource ids, not color values: 18 hues at shade 400 followed by the same 18 at shade
     * 500, 36 entries in all. Callers resolve the chosen id with ContextCompat.getColor.
     */
    private int[] colorPalette = new int[] {
            R.color.red_400,
            R.color.pink_400,
            R.color.purple_400,
            R.color.deep_purple_400,
            R.color.indigo_400,
            R.color.blue_400,
            R.color.light_blue_400,
            R.color.cyan_400,
            R.color.teal_400,
            R.color.green_400,
            R.color.light_green_400,
            R.color.lime_400,
            R.color.yellow_400,
            R.color.orange_400,
            R.color.deep_orange_400,
            R.color.brown_400,
            R.color.grey_400,
            R.color.blue_grey_400,
            R.color.red_500,
            R.color.pink_500,
            R.color.purple_500,
            R.color.deep_purple_500,
            R.color.indigo_500,
            R.color.blue_500,
            R.color.light_blue_500,
            R.color.cyan_500,
            R.color.teal_500,
            R.color.green_500,
            R.color.light_green_500,
            R.color.lime_500,
            R.color.yellow_500,
            R.color.orange_500,
            R.color.deep_orange_500,
            R.color.brown_500,
            R.color.grey_500,
            R.color.blue_grey_500
    };

    /**
     * Created in onCreate(Bundle). The show methods format dates with it, so they must not run before
     * that.
     */
    private org.threeten.bp.format.DateTimeFormatter dateFormat;

    /**
     * Read from the arguments in onCreate(Bundle) and cleared in onResume after the one refresh it triggers.
     */
    private boolean isFirstLaunch;

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_IS_FIRST_LAUNCH = "is_first_launch";

    /**
     * Math.random() returns a value in [0, 1), so multiplying by the 36-entry length and
     * truncating gives an index from 0 to 35; for example 0.5 gives index 18, the first shade-500
     * color. Each call is independent, so a card can change color on every refresh.
     */
    private int randomColor() {
        return colorPalette[(int) (Math.random() * colorPalette.length)];
    }

    /**
     * Shows the rating prompt only when no answer is recorded, the stored installation date
     * parses, today is at least two days after it and the use count is above 5. For example, an
     * installation date two days ago with use_count 6 shows the card, while use_count 5 does not.
     * A date that LocalDate.parse rejects, or any other exception here, leaves the prompt hidden.
     * The second-stage listeners are set only after the user picks a first-stage answer.
     */
    private void maybeShowRatePrompt() {
        if (!preferences.getBoolean("got_rate_response")) {
            org.threeten.bp.LocalDate today = org.threeten.bp.LocalDate.now();
            String firstUseDateStr = preferences.getString("installation_date");
            int useCount = preferences.getInt("use_count");
            // A null installation date skips the prompt entirely.
            if (firstUseDateStr != null) {
                try {
                    org.threeten.bp.LocalDate rateDate = org.threeten.bp.LocalDate.parse(firstUseDateStr);
                    // Not before installation date plus two days means today equals or is later
                    // than that day.
                    if (!today.isBefore(rateDate.plusDays(2L)) && useCount > 5) {
                        rateCard.setVisibility(View.VISIBLE);
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                okSureRate1Button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Recording either answer keeps the prompt from showing
                                        // again on later views.
                                        preferences.putBoolean("got_rate_response", true);
                                        rateCardPositive.setVisibility(View.GONE);
                                        final String appPackageName = context.getPackageName();
                                        try {
                                            // Tries the store app's market URI first; if no
                                            // activity handles it, the catch opens the same
                                            // listing through its web URL.
                                            HomeFragment.this.startActivity(new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (android.content.ActivityNotFoundException e) {
                                            HomeFragment.this.startActivity(new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                                            + appPackageName
                                            )));
                                        }
                                    }
                                });
                                noThanksRate1Button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        preferences.putBoolean("got_rate_response", true);
                                        rateCardPositive.setVisibility(View.GONE);
                                    }
                                });
                                // Swaps the first stage for the positive second stage.
                                rateCard.setVisibility(View.GONE);
                                rateCardPositive.setVisibility(View.VISIBLE);
                            }
                        });
                        notReallyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                okSureRate2Button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        preferences.putBoolean("got_rate_response", true);
                                        feedbackCard.setVisibility(View.GONE);
                                        // ACTION_SENDTO with a mailto URI is aimed at mail apps,
                                        // and the app name becomes the subject.
                                        Intent intent = new Intent(
                                                Intent.ACTION_SENDTO,
                                                Uri.parse("mailto:feedback@app-mail.example"));
                                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                        try {
                                            HomeFragment.this.startActivity(intent);
                                        } catch (android.content.ActivityNotFoundException e) {
                                            // With no mail app installed, a long toast explains
                                            // this and the exception goes no further.
                                            Toast.makeText(context,
                                                    getResources()
                                                            .getString(R.string.no_mail_clients),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                noThanksRate2Button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        preferences.putBoolean("got_rate_response", true);
                                        feedbackCard.setVisibility(View.GONE);
                                    }
                                });
                                // Swaps the first stage for the feedback stage.
                                rateCard.setVisibility(View.GONE);
                                feedbackCard.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Expects at least three parts ordered years, months, days. Each count picks its plural form
     * from the resources and is inserted into that string. Years are left out when zero, but
     * months and days always appear, even at zero: parts {0, 3, 0} give the months text for 3 and
     * the days text for 0, joined by a space.
     */
    private String formatAge(int[] parts) {
        int years = parts[0];
        int months = parts[1];
        int days = parts[2];

        String yearsText = getResources().getQuantityString(R.plurals.number_of_years, years, years);
        String monthsText = getResources().getQuantityString(R.plurals.number_of_months, months, months);
        String daysText = getResources().getQuantityString(R.plurals.number_of_days, days, days);


        return (years > 0 ? yearsText + ' ' : "") + monthsText + ' ' + daysText;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(boolean isFirstLaunch) {
        HomeFragment fragment = new HomeFragment();
        // The flag travels in the arguments bundle so onCreate(Bundle) can read it back.
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FIRST_LAUNCH, isFirstLaunch);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the host redraw the screen: refresh recomputes the age and reloads all entries, so
     * setPresenter must have run.
     */
    public void reload () {
        presenter.refresh();
    }

    /**
     * Inflates the layout, caches every view and wires card clicks to the presenter. It uses
     * preferences and context, which are set in onCreate(Bundle).
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        age = root.findViewById(R.id.age);
        ageTv = root.findViewById(R.id.ageTv);

        wordCountTv = root.findViewById(R.id.word_count_tv);
        phraseCountTv = root.findViewById(R.id.phrase_count_tv);

        noDataLayout = root.findViewById(R.id.no_data_layout);
        dataLayout = root.findViewById(R.id.data_layout);

        wordCard = root.findViewById(R.id.word_card);
        // Clicks only forward to the presenter, which reports the shown entry's id back through
        // openEntry.
        wordCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openRecentWord();
            }
        });
        recentWordText = root.findViewById(R.id.recent_word_text);
        word = root.findViewById(R.id.word);
        wordDate = root.findViewById(R.id.word_date);
        wordAge = root.findViewById(R.id.word_age);
        wordComment = root.findViewById(R.id.word_comment);
        wordPronunciationRatingBar = root.findViewById(R.id.word_pronunciation_rating_bar);
        wordUsageRatingBar = root.findViewById(R.id.word_usage_rating_bar);
        letter = root.findViewById(R.id.letter);
        wordLabel = root.findViewById(R.id.word_label);

        phraseCard = root.findViewById(R.id.phrase_card);
        phraseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openRecentPhrase();
            }
        });
        recentPhraseText = root.findViewById(R.id.recent_phrase_text);
        phrase = root.findViewById(R.id.phrase);
        phraseDate = root.findViewById(R.id.phrase_date);
        phraseAge = root.findViewById(R.id.phrase_age);
        phraseComment = root.findViewById(R.id.phrase_comment);
        phrasePronunciationRatingBar = root.findViewById(R.id.phrase_pronunciation_rating_bar);
        phraseUsageRatingBar = root.findViewById(R.id.phrase_usage_rating_bar);
        phraseLabel = root.findViewById(R.id.phrase_label);

        firstWordCard = root.findViewById(R.id.first_word_card);
        firstWordCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openFirstWord();
            }
        });
        firstWordText = root.findViewById(R.id.first_word_text);
        firstWord = root.findViewById(R.id.first_word);
        firstWordDate = root.findViewById(R.id.first_word_date);
        firstWordAge = root.findViewById(R.id.first_word_age);
        firstWordComment = root.findViewById(R.id.first_word_comment);
        firstWordPronunciationRatingBar = root.findViewById(R.id.first_word_pronunciation_rating_bar);
        firstWordUsageRatingBar = root.findViewById(R.id.first_word_usage_rating_bar);

        // The rating-prompt cards and buttons must be looked up before maybeShowRatePrompt runs
        // below.
        rateCard = root.findViewById(R.id.rate_card);
        yesButton = root.findViewById(R.id.yes_button);
        notReallyButton = root.findViewById(R.id.not_really_button);
        rateCardPositive = root.findViewById(R.id.rate_card1);
        okSureRate1Button = root.findViewById(R.id.ok_sure_rate1_button);
        noThanksRate1Button = root.findViewById(R.id.no_thanks_rate1_button);
        feedbackCard = root.findViewById(R.id.rate_card2);
        okSureRate2Button = root.findViewById(R.id.ok_sure_rate2_button);
        noThanksRate2Button = root.findViewById(R.id.no_thanks_rate2_button);

        // Runs on every view creation, so the prompt can return until an answer is stored.
        maybeShowRatePrompt();

        return root;
    }

    /**
     * Does nothing when the host does not implement Callback, or after onDetach has cleared it.
     */
    @Override
    public void openEntry(int entryId) {
        // The host decides what opening an entry means; this fragment only passes the id on.
        if (callback != null) {
            callback.onItemSelected(entryId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Callback leaves callback null, so openEntry does nothing.
        if (context instanceof Callback) {
            this.callback = ((Callback) context);
        }
    }

    /**
     * Called from the HomePresenterImpl constructor; a null presenter fails at once with
     * NullPointerException from checkNotNull.
     */
    @Override
    public void setPresenter(HomePresenter presenter) {
        // noinspection ConstantConditions
        com.google.common.base.Preconditions.checkNotNull(presenter);
        this.presenter = presenter;
    }

    /**
     * Fills the recent-phrase card and switches from the no-data layout to the data layout. The
     * date must be in a form LocalDate.parse accepts, and it is shown in the device's short
     * localized style. A null or empty comment clears the text so an earlier comment does not
     * linger. The label gets a new random tint on each call, and both ratings are set as given
     * with no range check.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void showRecentPhrase(
            String phrase,
            String date,
            int[] ageParts,
            String comment,
            int pronunciationRate,
            int usageRate
    ) {
        noDataLayout.setVisibility(View.GONE);
        dataLayout.setVisibility(View.VISIBLE);
        recentPhraseText.setVisibility(View.VISIBLE);
        phraseCard.setVisibility(View.VISIBLE);
        String dateStr = org.threeten.bp.LocalDate.parse(date).format(dateFormat);
        this.phrase.setText(phrase);
        phraseDate.setText(dateStr);
        phraseAge.setText(formatAge(ageParts));

        if (comment != null && !comment.isEmpty()) {
            phraseComment.setText(comment);
        } else {
            phraseComment.setText("");
        }

        int color = randomColor();
        phraseLabel.setSupportBackgroundTintList(
                ColorStateList.valueOf(
                        androidx.core.content.ContextCompat.getColor(context, color)
                )
        );
        phrasePronunciationRatingBar.setRating(pronunciationRate);
        phraseUsageRatingBar.setRating(usageRate);
    }

    /**
     * Writes the formatted age and makes both age views visible if they were invisible. Any
     * exception while formatting, such as an array shorter than three parts, hides both views and
     * goes no further.
     */
    @Override
    public void showAge(int[] ageParts) {
        String ageStr;
        try {
            ageStr = formatAge(ageParts);

            ageTv.setText(ageStr);
            if (age.getVisibility() == View.INVISIBLE) {
                age.setVisibility(View.VISIBLE);
            }
            if (ageTv.getVisibility() == View.INVISIBLE) {
                ageTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            age.setVisibility(View.INVISIBLE);
            ageTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the first-word card. Unlike the recent cards, it leaves the data and no-data layouts
     * as they are, so it relies on a recent-word or recent-phrase call to switch them. Ratings
     * above 5 are skipped and the bar keeps its previous value: a pronunciationRate of 7 leaves
     * the old rating, while 3 sets three.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void showFirstWord(
            String firstWordStr,
            String date,
            int[] ageParts,
            String comment,
            int pronunciationRate,
            int usageRate) {
        firstWordText.setVisibility(View.VISIBLE);
        firstWordCard.setVisibility(View.VISIBLE);
        String dateStr = org.threeten.bp.LocalDate.parse(date).format(dateFormat);
        firstWord.setText(firstWordStr);
        firstWordDate.setText(dateStr);
        firstWordAge.setText(formatAge(ageParts));

        if (comment != null && !comment.isEmpty()) {
            firstWordComment.setText(comment);
        } else {
            firstWordComment.setText("");
        }

        if (pronunciationRate <= 5) {
            firstWordPronunciationRatingBar.setRating(pronunciationRate);
        }
        if (usageRate <= 5) {
            firstWordUsageRatingBar.setRating(usageRate);
        }
    }

    /**
     * Counts are shown as plain decimal numbers, zero included.
     */
    @Override
    public void showCounts(int wordCount, int phraseCount) {
        wordCountTv.setText(String.valueOf(wordCount));
        phraseCountTv.setText(String.valueOf(phraseCount));
    }

    /**
     * Runs before onCreateView, so the formatter, context and preferences set here are ready for
     * view setup and for the show methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, isFirstLaunch stays false and onResume triggers no refresh.
        if (getArguments() != null) {
            isFirstLaunch = getArguments().getBoolean(ARG_IS_FIRST_LAUNCH);
        }
        context = getContext();
        // The SHORT localized style gives the compact date form of the device locale.
        dateFormat = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(org.threeten.bp.format.FormatStyle.SHORT);
        preferences = AppSettings.getInstance(context);
    }

    /**
     * Follows the same steps as showRecentPhrase and also puts the first character of word in the
     * letter badge, so word must be non-empty. Ratings above 5 are skipped, and the bar keeps its
     * previous value.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void showRecentWord(
            String word,
            String date,
            int[] ageParts,
            String comment,
            int pronunciationRate,
            int usageRate
    ) {
        noDataLayout.setVisibility(View.GONE);
        dataLayout.setVisibility(View.VISIBLE);
        recentWordText.setVisibility(View.VISIBLE);
        wordCard.setVisibility(View.VISIBLE);
        String dateStr = org.threeten.bp.LocalDate.parse(date).format(dateFormat);
        this.word.setText(word);
        wordDate.setText(dateStr);
        wordAge.setText(formatAge(ageParts));

        if (comment != null && !comment.isEmpty()) {
            wordComment.setText(comment);
        } else {
            wordComment.setText("");
        }

        char character = word.charAt(0);
        letter.setText(String.valueOf(character));

        int color = randomColor();
        wordLabel.setSupportBackgroundTintList(
                ColorStateList.valueOf(
                        androidx.core.content.ContextCompat.getColor(context, color)
                )
        );
        if (pronunciationRate <= 5) {
            wordPronunciationRatingBar.setRating(pronunciationRate);
        }
        if (usageRate <= 5) {
            wordUsageRatingBar.setRating(usageRate);
        }
    }

    /**
     * Clearing callback stops openEntry from reaching a host that is no longer attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Only a fragment created with isFirstLaunch true refreshes here, and only once, because the
     * flag is cleared before the presenter is called.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLaunch) {
            isFirstLaunch = false;
            presenter.refresh();
        }
    }

    /**
     * Hides all three entry sections and the data layout, so each later show call must bring back
     * its own section; the counts are left unchanged.
     */
    @Override
    public void showNoData() {
        noDataLayout.setVisibility(View.VISIBLE);
        hideRecentPhrase();
        hideRecentWord();
        hideFirstWord();
        dataLayout.setVisibility(View.GONE);
    }

    /**
     * Each hide method removes both a section's heading text and its card.
     */
    @Override
    public void hideFirstWord() {
        firstWordText.setVisibility(View.GONE);
        firstWordCard.setVisibility(View.GONE);
    }

    @Override
    public void hideRecentPhrase() {
        recentPhraseText.setVisibility(View.GONE);
        phraseCard.setVisibility(View.GONE);
    }

    @Override
    public void hideRecentWord() {
        recentWordText.setVisibility(View.GONE);
        wordCard.setVisibility(View.GONE);
    }

    /**
     * Implemented by a host context that wants to be told which entry was selected.
     */
    public interface Callback {
        /**
         * This method is invoked when an item on this fragment is selected.
         */
        void onItemSelected(int entryId);
    }
}
