/*
 * Actions the home screen sends: open one of three entries, or refresh.
 */
package com.gmail.bigmeapps.babywords.home;

import com.gmail.bigmeapps.babywords.BaseView;

public interface HomePresenter extends BaseView {
    void openRecentWord();

    void openRecentPhrase();

    void openFirstWord();

    void refresh();
}
