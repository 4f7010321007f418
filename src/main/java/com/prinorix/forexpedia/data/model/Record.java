package com.prinorix.forexpedia.data.model;

/**
 * A stored comment as the comments list shows it: author, text, date and the current app language.
 */
public class Record {
    public String name;
    public String comment;
    public String date;
    public String lang;

    public Record(String name, String comment, String date, String lang){
        this.name = name;
        this.comment = comment;
        this.date = date;
        this.lang = lang;
    }
}
