/*
 * Loads one baby's record from DataRepository, pushes its name, birth date and theme into a
 * SettingsContract view, and writes the view's edits back. The constructor registers itself with
 * the view, and load stores the fetched Baby in babyInfo, the in-memory copy that the edit and
 * save methods read and change. Each save method changes babyInfo only when the new value differs,
 * then refreshBabyInfo writes the whole record and on success sends all three values to the view
 * again. Deletion and CSV export go to the repository with callbacks that report back through the
 * view.
 */
package com.gmail.bigmeapps.babywords.settings;

import com.gmail.bigmeapps.babywords.data.Baby;
import com.gmail.bigmeapps.babywords.data.Word;
import com.gmail.bigmeapps.babywords.data.sqlite.DataRepository;

import org.threeten.bp.LocalDate;

import java.util.List;

public class SettingsPresenter implements SettingsView {

    /**
     * Fixed at construction; it selects the record for load, delete, export and, through babyInfo,
     * update.
     */
    private int babyId;

    private DataRepository repository;
    private SettingsContract view;

    /**
     * Set by load; the edit, delete, save and export methods read it, so they rely on that load
     * having finished.
     */
    private Baby babyInfo;

    SettingsPresenter(int babyId, DataRepository repository,
                              SettingsContract view) {
        this.babyId = babyId;

        com.google.common.base.Preconditions.checkNotNull(repository, "mRepository can not be null");
        this.repository = repository;

        com.google.common.base.Preconditions.checkNotNull(view, "mView can not be null");
        this.view = view;
        // Registering here gives the view its presenter before the view's onResume calls load.
        this.view.setPresenter(this);
    }

    @Override
    public void load() {
        repository.getBabyById(babyId, new DataRepository.BabyCallback() {
            @Override
            public void onBabyLoaded(Baby baby) {
                babyInfo = baby;
                if (view != null) {
                    // A null name is skipped so the label keeps its previous text; a null or empty
                    // birth date likewise leaves the date label unchanged.
                    if (babyInfo.getName() != null) {
                        view.showName(babyInfo.getName());
                    }
                    String birthDate = babyInfo.getBirthDate();
                    if (birthDate != null && !birthDate.isEmpty()) {
                        // The stored date must be ISO yyyy-MM-dd; LocalDate.parse throws
                        // DateTimeParseException on any other form.
                        LocalDate date = LocalDate.parse(birthDate);
                        view.showDate(date);
                    }
                    // The theme is always passed; the view decides whether it differs from the one
                    // it has applied.
                    view.showTheme(babyInfo.getThemeNum());
                }
            }

            @Override
            public void onNotFound() {
                if (view != null) {
                    // A missing record is handled like a deletion, so the view resets the current
                    // selection.
                    view.onAccountDeleted();
                }
            }
        });
    }

    @Override
    public void saveTheme(int themeNum) {
        if (babyInfo.getThemeNum() != themeNum) {
            // babyInfo is changed before the write, so after a failed update it still holds the
            // new value and the next save compares against that.
            babyInfo.setThemeNum(themeNum);
            refreshBabyInfo();
        }
    }

    @Override
    public void askToDeleteAccount() {
        if (view != null) {
            view.showDeleteDialog(babyInfo.getName());
        }
    }

    @Override
    public void deleteAccount() {
        repository.deleteBaby(babyId, new DataRepository.BabyDeleteCallback() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.onAccountDeleted();
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.showDeleteFailed();
                }
            }
        });
    }

    @Override
    public void editTheme() {
        if (view != null) {
            view.showThemeDialog(babyInfo.getThemeNum());
        }
    }

    @Override
    public void saveName(String name) {
        // name must not be null; a stored null name counts as different, so any non-null name is
        // written.
        if (!name.equals(babyInfo.getName())) {
            babyInfo.setName(name);
            refreshBabyInfo();
        }
    }

    @Override
    public void editName() {
        if (view != null) {
            view.showEditNameDialog(babyInfo.getName());
        }
    }

    @Override
    public void saveBirthDate(String date) {
        if (!date.equals(babyInfo.getBirthDate())) {
            babyInfo.setBirthDate(date);
            refreshBabyInfo();
        }
    }

    @Override
    public void exportCsv() {
        // Limits the word query to this baby's rows; no selection arguments are passed.
        String querySelection = "(baby_id = " + babyId + ")";

        DataRepository.WordsCallback callback = new DataRepository.WordsCallback() {
            @Override
            public void onWordsLoaded(List<Word> wordList) {
                if (view != null) {
                    view.exportWords(wordList, babyInfo.getName());
                }
            }

            @Override
            public void onEmpty() {
            }

        };
        repository.getWords(querySelection, null, callback);

    }

    private void refreshBabyInfo() {
        // With no loaded record nothing is written and no callback reaches the view.
        if (babyInfo != null) {
            repository.updateBaby(babyInfo, new DataRepository.BabyUpdateCallback() {

                @Override
                public void onSuccess() {
                    if (view != null) {
                        // Same display steps as in load, so a saved edit refreshes every label and
                        // can trigger the view's theme-change handling.
                        if (babyInfo.getName() != null) {
                            view.showName(babyInfo.getName());
                        }
                        String birthDate = babyInfo.getBirthDate();
                        if (birthDate != null && !birthDate.isEmpty()) {
                            LocalDate date = LocalDate.parse(birthDate);
                            view.showDate(date);
                        }
                        view.showTheme(babyInfo.getThemeNum());
                    }
                }

                @Override
                public void onFailure() {
                    if (view != null) {
                        view.showUpdateFailed();
                    }
                }
            });
        }
    }
}
