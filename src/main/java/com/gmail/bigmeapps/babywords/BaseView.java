package com.gmail.bigmeapps.babywords;

/**
 * A presenter that loads its screen's data, again on each call.
 */
public interface BaseView {
    void load();
}
