/*
 * Mutable holder for a live channel, with string fields only and one getter and setter each.
 * Screens fill different subsets: the storage FavouriteDatabase sets just id, title and image when
 * it lists favourites, leaving description, category, rating, URL, type, views and thumbnail null.
 * Nothing links URL to type or name to id, so each is set and read on its own.
 */
package com.raldazo.app.model;

/**
 * A live channel.
 */
public class TvShow {

    private String id;
    private String title;
    private String image;
    private String description;
    private String categoryName;
    /**
     * Set independently of categoryName; nothing here keeps the two consistent.
     */
    private String categoryId;
    private String rate;
    private String url;
    private String type;
    private String views;
    private String thumbnail;

    public TvShow() {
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

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    // rating, parsed as a float
    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRate() {
        return rate;
    }

    // stream URL
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    // stream type
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    // view count, parsed as an int
    public void setViews(String views) {
        this.views = views;
    }

    public String getViews() {
        return views;
    }

    // image of the recent row
    public void setThumbnail(String thumbnail) {
        // Kept apart from image, so the recent row can show a different picture from the channel's
        // main image.
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
