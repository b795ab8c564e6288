/*
 * Connects a DataRepository to an EntryListView for the list of babies. loadBabies fetches every
 * baby asynchronously, caches them in babies and sends the view either their names or the empty
 * state. selectBaby reads from that cache by position. addBaby rejects a name and date pair
 * already in the cache, then inserts through saveBaby, whose success triggers a reload. The cache
 * is only as current as the last loadBabies callback, so positions given to selectBaby must match
 * the list the view last showed.
 */
package com.gmail.bigmeapps.babywords;

import com.gmail.bigmeapps.babywords.data.Baby;
import com.gmail.bigmeapps.babywords.data.sqlite.DataRepository;

import java.util.ArrayList;
import java.util.List;

public class EntryListPresenter implements Presenter {
    private EntryListView view;
    private DataRepository repository;
    private List<Baby> babies;

    /**
     * babies starts empty, so selectBaby shows the empty state at position 0 until loadBabies
     * delivers data.
     */
    public EntryListPresenter(DataRepository repository, EntryListView view) {
        this.repository = com.google.common.base.Preconditions.checkNotNull(repository, "mRepository can not be null");
        this.view = com.google.common.base.Preconditions.checkNotNull(view, "mView can not be null");
        this.babies = new ArrayList<>();
    }

    private void saveBaby(Baby baby) {
        repository.insertBaby(baby, new DataRepository.BabyInsertCallback() {
            @Override
            public void onFailure() {
                // Code 100 tells the view the save failed; no name or date is passed with it.
                view.showBabyNotAdded(100, null, null);
            }

            @Override
            public void onSuccess() {
                // babies.size() is read before the reload, so it is the count before the new baby
                // is cached; with 3 babies cached it passes 3, the index the new baby would have
                // if appended.
                if (view != null) view.onBabyAdded(babies.size());
                loadBabies();
            }
        });
    }

    public void start() {
        // Only the loading state is shown; loadBabies must still be called to fetch data.
        view.showLoading();
    }

    public void selectBaby(int position, int themeNum) {
        // check position or list size
        if (position == babies.size()) view.showEmptyState();
        else {
            // Here position must be below babies.size(); a larger position makes get throw.
            view.showBaby(babies.get(position).getId(), position, babies.get(position).getBirthDate(), babies.get(position).getName());

            // check bound value
            int babyThemeNum = babies.get(position).getThemeNum();

            // When the stored theme differs from the caller's, the view saves the stored one and
            // redraws.
            if (babyThemeNum != themeNum) {
                // The stored theme is saved before applyTheme so the redraw picks it up.
                view.saveTheme(babyThemeNum);
                view.applyTheme();
            }
        }
    }

    public void addBaby(String name, String date, int themeNum) {
        Baby baby;

        // Duplicates need the exact same name and birth-date string; the first match reports code
        // 99 and the method returns without saving.
        if (babies != null && babies.size() > 0) {
            boolean alreadyAdded = false;

            for (Baby b: babies) {
                if (name.equals(b.getName()) && date.equals(b.getBirthDate())) {
                    alreadyAdded = true;
                    view.showBabyNotAdded(99, name, date);
                    break;
                }
            }

            if (alreadyAdded) return;
        }

        baby = new Baby(name, date, themeNum);

        saveBaby(baby);
    }

    public void loadBabies() {
        repository.getAllBabies(new DataRepository.BabiesCallback() {
            @Override
            public void onBabiesLoaded(List<Baby> loadedBabies) {
                // An empty result also replaces the previous babies, so a deleted baby is not kept.
                babies = loadedBabies;
                if (loadedBabies.size() == 0) {
                    view.showEmptyState();
                } else {
                    // Names keep the order of loadedBabies, so a list index equals the position
                    // later passed to selectBaby.
                    List<String> names = new ArrayList<String>();

                    for (Baby b : loadedBabies) {
                        names.add(b.getName());
                    }

                    view.showBabies(names);
                }
            }
        });
    }

}
