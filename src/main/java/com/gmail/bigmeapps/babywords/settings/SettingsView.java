package com.gmail.bigmeapps.babywords.settings;

import com.gmail.bigmeapps.babywords.BaseView;

public interface SettingsView extends BaseView {

    void showTitle(String title);

    void showEmpty();

    void showProgress();

    void showContent();

    void showRestoreOptions();

    void refreshList();

    void showMessage(String message);

    /**
     * Takes a string resource id, unlike showMessage, which takes ready text.
     */
    void showError(int errorMessageRes);
    
}
