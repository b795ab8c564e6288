package com.gmail.bigmeapps.babywords.addeditentry;

import com.gmail.bigmeapps.babywords.BasePresenter;

import d.a.a.f;
import d.a.a.h;

/**
 * Presenter for the add/edit screen, bound to an AddEditEntryView through attachView.
 */
public interface AddEditEntryPresenter extends BasePresenter<AddEditEntryView> {

    void setId(int entryId);
    void setName(String name);
    void setPosition(int position);
    void setDate(String date);

    void setFlag(boolean word);
    void setPreview(f entry, h preview);

    void save();

    void onItemSelected(int value);

    void loadOptions(int[] optionNums);

    void onThemeChanged(int theme);
}
