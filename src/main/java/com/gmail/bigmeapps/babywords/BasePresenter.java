package com.gmail.bigmeapps.babywords;

/**
 * View contract for binding a presenter of type T.
 */
public interface BasePresenter<T> {
    void setPresenter(T presenter);
}
