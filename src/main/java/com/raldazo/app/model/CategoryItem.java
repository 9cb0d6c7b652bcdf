/*
 * Mutable holder for a TV category's id, title and image string; each setter stores its argument
 * unchanged and fields stay null until set.
 */
package com.raldazo.app.model;

/**
 * A TV category tile.
 */
public class CategoryItem {

    private String id;
    private String title;
    private String image;

    public CategoryItem() {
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

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
