package com.prinorix.forexpedia.data.model;

/**
 * Holds the four contact form fields.
 */
public class Record {
    public String name;
    public String email;
    public String subject;
    public String comment;

    public Record(String name, String email, String subject, String comment){
        this.name = name;
        this.email = email;
        this.subject = subject;
        this.comment = comment;
    }
}
