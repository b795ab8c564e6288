/*
 * Declares the settings actions: saving name, birth date and theme, editing name or theme,
 * deleting the account, CSV export.
 */
package com.gmail.bigmeapps.babywords.settings;

import com.gmail.bigmeapps.babywords.BaseView;

public interface SettingsView extends BaseView {

    void saveName(String name);

    void editName();

    void askToDeleteAccount();

    void deleteAccount();

    void editTheme();

    void exportCsv();

    void saveBirthDate(String date);

    void saveTheme(int themeNum);
    
}
