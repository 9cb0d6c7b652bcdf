/*
 * Mutable holder for a series: id, title and image are the list fields; description, cover, views
 * and rating are the details ones. Views and rating are kept as strings, so turning them into
 * numbers is left to the readers, and all fields stay null until set.
 */
package com.raldazo.app.model;

/**
 * A series: list fields, then details.
 */
public class Series {

    private String id;
    private String title;
    private String image;
    /**
     * Details-only fields start here and stay null for a series built from a list.
     */
    private String description;
    private String cover;
    private String views;
    private String rating;

    public Series() {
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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    // view count, parsed as an int
    public void setViews(String views) {
        this.views = views;
    }

    public String getViews() {
        return views;
    }

    // rating, parsed as a float
    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRating() {
        return rating;
    }
}
