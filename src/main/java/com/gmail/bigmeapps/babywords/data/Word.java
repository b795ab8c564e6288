/*
 * Holds one recorded entry for a baby: its phrase, date and time, a type, two ratings, a word
 * count and a comment. The repository builds one from a database row with its row id; new entries
 * are built without an id, which leaves id at 0. No setters are shown, so a stored change goes
 * through a new Word. Equality compares every field, including id, so an entry built without an id
 * does not equal a loaded one whose id differs.
 */
package com.gmail.bigmeapps.babywords.data;

import com.google.common.base.Objects;

public class Word {
    private int id;
    private int babyId;
    private String date;
    private String time;
    private String phrase;
    /**
     * isWordType tests for type 0. When loading, the repository reads wordCount from storage only
     * for type 1 and uses 1 for every other type.
     */
    private int type;
    private int pronunciationRate;
    private int usageRate;
    private int wordCount;
    private String comment;

    public Word(int id, int babyId, String date, String time, String phrase,
                int type, int pronunciationRate, int usageRate, int wordCount, String comment) {
        this.id = id;
        this.babyId = babyId;
        this.date = date;
        this.time = time;
        this.phrase = phrase;
        this.type = type;
        this.pronunciationRate = pronunciationRate;
        this.usageRate = usageRate;
        this.wordCount = wordCount;
        this.comment = comment;
    }

    /**
     * Builds a Word that is not yet stored. The id keeps its default of 0, and insertWord never
     * reads it because the database assigns the key.
     */
    public Word(int babyId, String date, String time, String phrase,
                int type, int pronunciationRate, int usageRate, int wordCount, String comment) {
        this.babyId = babyId;
        this.date = date;
        this.time = time;
        this.phrase = phrase;
        this.type = type;
        this.pronunciationRate = pronunciationRate;
        this.usageRate = usageRate;
        this.wordCount = wordCount;
        this.comment = comment;
    }

    public int getBabyId() {
        return babyId;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public int getPronunciationRate() {
        return pronunciationRate;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getUsageRate() {
        return usageRate;
    }

    public int getWordCount() {
        return wordCount;
    }

    public String getPhrase() {
        return phrase;
    }

    public int getId() {
        return id;
    }

    public boolean isWordType() {
        return getType() == 0;
    }

    /**
     * Requires exactly the Word class, so a subclass instance is never equal. It compares all ten
     * fields with Guava's null-safe Objects.equal, so two Words whose comments are both null can
     * still be equal; the int fields are boxed for that call.
     */
    @Override
    public boolean equals (Object object)
    {
        if (this == object) return true;
        if (object == null || Word.class != object.getClass()) return false;

        final Word other = (Word) object;
        return Objects.equal(id, other.id) && Objects.equal(babyId, other.babyId)
                && Objects.equal(date, other.date) && Objects.equal(time, other.time)
                && Objects.equal(phrase, other.phrase) && Objects.equal(type, other.type)
                && Objects.equal(pronunciationRate, other.pronunciationRate) && Objects.equal(usageRate, other.usageRate)
                && Objects.equal(wordCount, other.wordCount)
                && Objects.equal(comment, other.comment);
    }
}
