/*
 * Declares the settings screen's operations, bound to SettingsView through BasePresenter: showing
 * the date, name and theme, opening delete, theme and name dialogs, handing words to export, and
 * reporting account deletion and failed deletes or updates.
 */
package com.gmail.bigmeapps.babywords.settings;

import org.threeten.bp.LocalDate;

import com.gmail.bigmeapps.babywords.BasePresenter;
import com.gmail.bigmeapps.babywords.data.Word;

import java.util.List;

/**
 * View operations for the settings screen, bound to its presenter, a SettingsView, through
 * BasePresenter.
 */
public interface SettingsContract extends BasePresenter<SettingsView> {

    void showDate(LocalDate localDate);

    void showName(String name);

    void showDeleteDialog(String name);

    void showThemeDialog(int themeNum);

    void onAccountDeleted();

    void showTheme(int themeNum);

    void showEditNameDialog(String name);

    void exportWords(List<Word> wordList, String fileSuffix);

    void showDeleteFailed();

    void showUpdateFailed();
    
}
