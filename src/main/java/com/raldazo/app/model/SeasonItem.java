/*
 * Mutable holder for a season's id and display name, both stored unchanged and null until set.
 */
package com.raldazo.app.model;

/**
 * A season of a series.
 */
public class SeasonItem {

    private String id;
    private String name;

    public SeasonItem() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
