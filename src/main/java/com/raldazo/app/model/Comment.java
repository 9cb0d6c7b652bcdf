/*
 * Mutable holder for one comment's author, text and date, all plain strings; the date is stored as
 * given, never parsed, and each field stays null until set.
 */
package com.raldazo.app.model;

/**
 * A comment: who wrote it, its text and its date.
 */
public class Comment {

    private String userName;
    private String text;
    private String date;

    public Comment() {
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
