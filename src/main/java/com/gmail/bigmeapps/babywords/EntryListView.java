package com.gmail.bigmeapps.babywords;

import java.util.List;

public interface EntryListView {

    void showEmptyState();
    void showBabies(List<String> names);
    void showBaby(int id, int position, String date, String name);
    /**
     * code is 99 for a duplicate, 100 for a failed save.
     */
    void showBabyNotAdded(int code, String name, String date);
    void showLoading();

    void applyTheme();
    void saveTheme(int themeNum);
    void onBabyAdded(int position);
}
