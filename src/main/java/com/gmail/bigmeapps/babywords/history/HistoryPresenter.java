package com.gmail.bigmeapps.babywords.history;

import com.gmail.bigmeapps.babywords.BaseView;

public interface HistoryPresenter extends BaseView{
    /**
     * Only stores the filter. The list changes on the next load().
     */
    void setFilter(HistoryFilter filter);
}
