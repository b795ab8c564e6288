/*
 * Marker interface with no methods; EntryListPresenter implements it.
 */
package com.gmail.bigmeapps.babywords;

public interface Presenter {
}
