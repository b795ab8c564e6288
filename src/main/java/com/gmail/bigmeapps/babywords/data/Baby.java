package com.gmail.bigmeapps.babywords.data;

/**
 * One baby: its local id, its name (stored in the babies.baby_id text column), its date of birth
 * as ISO text and its theme number.
 */
public class Baby {
    private int id;
    private String name;
    private String birthDate;
    private int themeNum;

    public Baby(int id, String name, String birthDate, int themeNum) {
        this.id = id;
        this.name = name;
        this.birthDate = birthDate;
        this.themeNum = themeNum;
    }

    /**
     * Constructor for a baby not yet stored: id stays 0 until the database assigns one.
     */
    public Baby(String name, String birthDate, int themeNum) {
        this(0, name, birthDate, themeNum);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public int getThemeNum() {
        return themeNum;
    }

    public void setThemeNum(int themeNum) {
        this.themeNum = themeNum;
    }
}
