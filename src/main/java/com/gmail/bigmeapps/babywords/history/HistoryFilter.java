/*
 * Which entry types the history shows; WORDS maps to type 0, PHRASES to type 1.
 */
package com.gmail.bigmeapps.babywords.history;

public enum HistoryFilter {
    ALL_ENTRIES,
    WORDS,
    PHRASES
}
