package com.gmail.bigmeapps.babywords;

import com.gmail.bigmeapps.babywords.data.Baby;
import com.gmail.bigmeapps.babywords.data.sqlite.DataRepository;

import java.util.ArrayList;
import java.util.List;

public class EntryListPresenter implements Presenter {
    private EntryListView view;
    private DataRepository repository;
    private List<Baby> entries;

    /**
     * entries starts empty, so bindEntry shows the empty state at position 0 until loadEntries
     * delivers data.
     */
    public EntryListPresenter(DataRepository repository, EntryListView view) {
        this.repository = com.google.common.base.Preconditions.checkNotNull(repository, "mRepository can not be null");
        this.view = com.google.common.base.Preconditions.checkNotNull(view, "mView can not be null");
        this.entries = new ArrayList<>();
    }

    private void saveEntry(Baby baby) {
        repository.insertBaby(baby, new DataRepository.BabyInsertCallback() {
            @Override
            public void onFailure() {
                // Code 100 carries no name or date.
                view.showEntryMessage(100, null, null);
            }

            @Override
            public void onSuccess() {
                // The count is taken before the reload, so it is the size of the list as it was
                // before this insert.
                if (view != null) view.showCount(entries.size());
                loadEntries();
            }
        });
    }

    public void start() {
        view.showLoading();
    }

    public void bindEntry(int position, int flag) {
        // check position or list size
        if (position == entries.size()) view.showEmptyState();
        else {
            view.showEntry(entries.get(position).getId(), position, entries.get(position).getBirthDate(), entries.get(position).getName());

            // check bound value
            int flagPosition = entries.get(position).getThemeNum();

            // When the stored flag differs from the caller's, the view selects the stored one and
            // redraws.
            if (flagPosition != flag) {
                view.selectItem(flagPosition);
                view.refreshList();
            }
        }
    }

    public void addEntry(String name, String date, int flag) {
        Baby baby;

        // A duplicate means the same name and the same date, checked only against the last loaded
        // list.
        if (entries != null && entries.size() > 0) {
            boolean alreadyAdded = false;

            for (Baby b: entries) {
                if (name.equals(b.getName()) && date.equals(b.getBirthDate())) {
                    alreadyAdded = true;
                    view.showEntryMessage(99, name, date);
                    break;
                }
            }

            if (alreadyAdded) return;
        }

        baby = new Baby(name, date, flag);

        saveEntry(baby);
    }

    public void loadEntries() {
        repository.getAllBabies(new DataRepository.BabiesCallback() {
            @Override
            public void onBabiesLoaded(List<Baby> loadedEntries) {
                // An empty result also replaces the previous entries, so a deleted baby is not kept.
                entries = loadedEntries;
                if (loadedEntries.size() == 0) {
                    view.showEmptyState();
                } else {
                    List<String> names = new ArrayList<String>();

                    for (Baby b : loadedEntries) {
                        names.add(b.getName());
                    }

                    view.showEntries(names);
                }
            }
        });
    }

}
