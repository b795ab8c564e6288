/*
 * Loads one baby's history entries from DataRepository and hands them to the HistoryView,
 * optionally filtered by entry type. Baby id, filter and birth date are plain fields that load()
 * reads at call time, so their setters must run first. The constructor null-checks both arguments
 * and registers itself with the view through setPresenter.
 */
package com.gmail.bigmeapps.babywords.history;

import com.gmail.bigmeapps.babywords.data.Word;
import com.gmail.bigmeapps.babywords.data.sqlite.DataRepository;

import java.util.List;

public class HistoryPresenterImpl implements HistoryPresenter {
    private HistoryView view;
    private DataRepository repository;
    private String dateOfBirth;
    private HistoryFilter filter = HistoryFilter.ALL_ENTRIES;
    private int babyId;

    public HistoryPresenterImpl(DataRepository dataRepository, HistoryView view) {
        this.repository = com.google.common.base.Preconditions.checkNotNull(dataRepository,"mRepository can not be null");
        this.view = com.google.common.base.Preconditions.checkNotNull(view,"mView can not be null");
        this.view.setPresenter(this);
    }

    private void loadEntries(){
        // An empty result shows the empty state; otherwise the list goes to the view with the
        // stored birth date.
        repository.getWords(buildSelection(), null, new DataRepository.WordsCallback() {
            @Override
            public void onEmpty() {
                if (view != null) {
                    view.showEmpty();
                }
            }

            @Override
            public void onWordsLoaded(List<Word> words) {
                displayEntries(words);
            }
        });
    }

    private void displayEntries(List<Word> entries){
        if(view != null){
            view.showEntries(entries, dateOfBirth);
        }
    }

    /**
     * Builds an SQL WHERE clause from babyId and the filter. With babyId 3, WORDS gives "(baby_id
     * = 3 AND type = 0)" and ALL_ENTRIES gives "(baby_id = 3)". babyId stays 0 until setBabyId is
     * called.
     */
    private String buildSelection(){
        String selection = "(baby_id = " + babyId;

        switch (filter){
            case ALL_ENTRIES:
                selection += ")";
                break;
            case WORDS:
                selection += " AND type = 0)";
                break;
            case PHRASES:
                selection += " AND type = 1)";
                break;
            default:
                selection = "(baby_id = " + babyId + ")";
        }
        return selection;
    }

    @Override
    public void load() {
        loadEntries();
    }

    public void setBabyId(int babyId){
        this.babyId = babyId;
    }

    @Override
    public void setFilter(HistoryFilter filter) {
        this.filter = filter;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
}
