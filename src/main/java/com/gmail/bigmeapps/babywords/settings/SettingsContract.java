package com.gmail.bigmeapps.babywords.settings;

import org.threeten.bp.LocalDate;

import com.gmail.bigmeapps.babywords.BasePresenter;
import com.gmail.bigmeapps.babywords.data.Word;

import java.util.List;

/**
 * Presenter operations for the settings screen, bound to a SettingsView through BasePresenter.
 */
public interface SettingsContract extends BasePresenter<SettingsView> {

    void showDate(LocalDate localDate);

    void showName(String name);

    void showFilter(String filterText);

    void showCount(int wordCount);

    void loadWords();

    void showThemeIndex(int themeIndex);

    void showSearch(String searchQuery);

    void exportWords(List<Word> wordList, String fileSuffix);

    void showDialog();

    void finishScreen();
    
}
