package com.gmail.bigmeapps.babywords;

/**
 * Presenter contract for binding a view of type T.
 */
public interface BasePresenter<T> {
    void attachView(T view);
}
