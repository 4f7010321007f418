package com.prinorix.forexpedia.data.model;

import android.util.Log;

/**
 * A tutorial, glossary or article entry; id holds the string form of the row key and type the
 * one-letter code of its table ("T", "G" or "A").
 */
public class Element {
    public String id;
    public String head;
    public String text;
    public String date;
    public boolean favorite;
    public String type;

    public Element(){}

    public Element(String id, String head, String text, String date, boolean favorite, String type){
        this.id = id;
        this.head = head;
        this.text = text;
        this.date = date;
        this.favorite = favorite;
        this.type = type;
    }

    /**
     * Logs only the text field.
     */
    public void printSome(){
        Log.d("Element",".printSome | text "+text);
    }

}
