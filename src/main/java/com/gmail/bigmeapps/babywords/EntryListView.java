package com.gmail.bigmeapps.babywords;

import java.util.List;

public interface EntryListView {

    void showEmptyState();
    void showEntries(List<String> entries);
    void showEntry(int id, int position, String date, String name);
    /**
     * change is a code: 99 for a duplicate, 100 for a failed save.
     */
    void showEntryMessage(int change, String name, String date);
    void showLoading();

    void refreshList();
    void selectItem(int position);
    void showCount(int count);
}
