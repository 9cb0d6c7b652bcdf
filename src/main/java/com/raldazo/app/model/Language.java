/*
 * Mutable holder for a language tile's id, title and colour string; values are stored unchanged,
 * and nothing here checks that the colour string parses as a colour.
 */
package com.raldazo.app.model;

/**
 * A language tile: its title and the colour (a colour string) it is drawn in.
 */
public class Language {

    private String id;
    private String title;
    private String color;

    public Language() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    // the tile colour, for Color.parseColor
    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
