/*
 * Binds history entries to RecyclerView cards. Each card shows the phrase, its date in the
 * locale's short format, the child's age on that date, a comment, two rating bars, and a coloured
 * label with either the word's initial or a comment icon. The entries and the birth date arrive
 * together through updateEntries, which must run before any row is bound, because formatAge parses
 * the stored birth date and LocalDate.parse throws on null. Card taps pass the entry's id to the
 * EntryClickListener given at construction.
 */
package com.gmail.bigmeapps.babywords.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.babywords.R;
import com.gmail.bigmeapps.babywords.data.Word;
import com.google.android.material.card.MaterialCardView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.Period;
import org.threeten.bp.format.FormatStyle;

import java.util.List;

public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryViewHolder> {

    /**
     * Looks each row view up once when the holder is created, so binding only sets values.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {

        public MaterialCardView card;
        public AppCompatImageView label;
        public TextView word;
        public TextView date;
        public TextView age;
        public TextView comment;
        public TextView letter;
        public AppCompatRatingBar pronunciationBar;
        public AppCompatRatingBar usageBar;

        public EntryViewHolder(View v) {
            super(v);
            card = v.findViewById(R.id.history_item_card);
            label = v.findViewById(R.id.label);
            letter = v.findViewById(R.id.letter);
            word = v.findViewById(R.id.word);
            date = v.findViewById(R.id.date);
            age = v.findViewById(R.id.age);
            comment = v.findViewById(R.id.comment);
            pronunciationBar = v.findViewById(R.id.pronunciation_bar);
            usageBar = v.findViewById(R.id.usage_bar);
        }
    }

    private List<Word> entries;
    private org.threeten.bp.format.DateTimeFormatter dateFormatter;
    private Context context;
    private HistoryFragment.EntryClickListener listener;
    private String dateOfBirth;
    /**
     * Colour resource ids from which each bind picks one at random for the label tint, so a row
     * can get a different colour when it is rebound.
     */
    private int[] colors = {
            R.color.red_400, R.color.pink_400, R.color.purple_400,
            R.color.deep_purple_400, R.color.indigo_400, R.color.blue_400, R.color.light_blue_400,
            R.color.cyan_400, R.color.teal_400, R.color.green_400, R.color.light_green_400,
            R.color.lime_400, R.color.yellow_400, R.color.orange_400,
            R.color.deep_orange_400, R.color.brown_400, R.color.grey_400, R.color.red_700,
            R.color.red_500, R.color.pink_500, R.color.purple_500,
            R.color.deep_purple_500, R.color.indigo_500, R.color.blue_500, R.color.light_blue_500,
            R.color.cyan_500, R.color.teal_500, R.color.green_500, R.color.light_green_500,
            R.color.lime_500, R.color.yellow_500, R.color.orange_500,
            R.color.deep_orange_500, R.color.brown_500, R.color.grey_500, R.color.blue_grey_500
    };


    public EntryAdapter(List<Word> entryList, Context context, HistoryFragment.EntryClickListener listener) {
        setEntries(entryList);
        this.listener = listener;
        this.context = context;
        // Built once with FormatStyle.SHORT and reused for every row.
        dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

    }

    /**
     * Splits the span from the birth date to the entry date into years, months and days; both
     * dates must be in the ISO yyyy-MM-dd form that LocalDate.parse reads. A span of 1 year, 2
     * months, 5 days gives all three plural strings joined by spaces. For 0 years, 2 months, 5
     * days the years part is dropped, while months and days always show, even at zero.
     */
    private String formatAge(String dateOfEntry){

        Period period =
                Period.between(LocalDate.parse(dateOfBirth), LocalDate.parse(dateOfEntry));
        int years = period.getYears();
        int months = period.getMonths();
        int days = period.getDays();

        // getQuantityString picks the plural form by count and also formats the count into the
        // text.
        String numberOfYears = context.getResources().getQuantityString(R.plurals.number_of_years, years, years);
        String numberOfMonths = context.getResources().getQuantityString(R.plurals.number_of_months, months, months);
        String numberOfDays = context.getResources().getQuantityString(R.plurals.number_of_days, days, days);

        return (years > 0 ? numberOfYears + " " : "") + numberOfMonths
                + " " + numberOfDays;


    }


    /**
     * Keeps the caller's list reference, not a copy, and throws NullPointerException on null.
     */
    private void setEntries(List<Word> entryList){
        com.google.common.base.Preconditions.checkNotNull(entryList,"entryList can not be null");
        entries = entryList;
    }

    private void setDateOfBirth(String dateOfBirth){
        com.google.common.base.Preconditions.checkNotNull(dateOfBirth,"mDateOfBirth can not be null");
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Math.random() is in [0,1), so the index runs from 0 to colors.length - 1 and never goes out
     * of range.
     */
    private int randomColor(){
        return colors[(int) (Math.random() * colors.length)];
    }



    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        final Word word = entries.get(position);

        String phrase = word.getPhrase();
        String dateString = word.getDate();
        String age = formatAge(dateString);
        String comment = word.getComment();
        int pronunciationRating = word.getPronunciationRate();
        int usageRating = word.getUsageRate();

        LocalDate dateTime = LocalDate.parse(dateString);
        String formattedDate = dateTime.format(dateFormatter);

        holder.word.setText(phrase);
        holder.date.setText(formattedDate);
        holder.age.setText(age);

        // Recycled holders keep their old text, so a null or empty comment must clear the field
        // explicitly.
        if(comment == null || comment.isEmpty()) {
            holder.comment.setText("");
        } else {
            holder.comment.setText(comment);
        }

        holder.label.setSupportBackgroundTintList(
                ColorStateList.valueOf(androidx.core.content.ContextCompat
                        .getColor(context, randomColor())));

        // Word-type entries show their first character on a transparent label, which needs a
        // non-empty phrase for charAt(0). Other entries hide the letter and show a comment icon
        // instead.
        if(word.isWordType()){
            char initial = word.getPhrase().charAt(0);
            holder.label.setImageResource(android.R.color.transparent);
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(String.valueOf(initial));
        } else {
            holder.letter.setVisibility(View.GONE);
            holder.label.setImageResource(R.drawable.ic_comment_black_24dp);
        }
        holder.pronunciationBar.setRating(pronunciationRating);
        holder.usageBar.setRating(usageRating);



        // A fresh listener is set on every bind and captures this row's final word, so a recycled
        // card reports the new entry's id.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onEntryClicked(word.getId());
                }
            }
        });

    }

    /**
     * The birth date is set before the list and the notify, so every row rebound by
     * notifyDataSetChanged already sees it. Both arguments are null-checked.
     */
    public void updateEntries(List<Word> entries, String dateOfBirth){
        setDateOfBirth(dateOfBirth);
        setEntries(entries);
        notifyDataSetChanged();
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_rv_item, parent, false);

        return new EntryViewHolder(v);
    }
}
