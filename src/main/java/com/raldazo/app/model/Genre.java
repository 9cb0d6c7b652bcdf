/*
 * Mutable holder for a genre's id, title and image string; GenreFragment fills all three from each
 * reply entry and passes the id on when its tile is tapped.
 */
package com.raldazo.app.model;

/**
 * A genre tile (filled by the genre list).
 */
public class Genre {

    private String id;
    private String title;
    private String image;

    public Genre() {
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
