package com.gmail.bigmeapps.babywords.addeditentry;

import com.gmail.bigmeapps.babywords.BasePresenter;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

/**
 * Add/edit screen contract; receives its AddEditEntryPresenter through setPresenter.
 */
public interface AddEditEntryView extends BasePresenter<AddEditEntryPresenter> {

    void setId(int entryId);
    void setName(String name);
    void setPosition(int position);
    void setDate(String date);

    void setFlag(boolean word);
    void setPreview(LocalDate entry, LocalTime preview);

    void save();

    void onItemSelected(int value);

    void loadOptions(int[] optionNums);

    void onThemeChanged(int theme);
}
