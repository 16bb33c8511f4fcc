/*
 * Holds one heading and its body text, both fixed at construction.
 */
package com.dd.catablackcar.models;

/**
 * Provides term conditions model information
 */
public class TermCondition {
   private String text;
   private String heading;

    /**
     * Takes the heading first and the text second, the reverse of the field order.
     */
    public TermCondition(String heading , String text){
        this.text = text;
        this.heading = heading;
    }

    public String getText() {
        return text;
    }

    public String getHeading() {
        return heading;
    }
}
