/*
 * Mutable holder for movie data, each field a plain string with one getter and setter and no
 * validation. List screens fill only a subset, so a movie built from a list keeps the details
 * fields null until they are set. Rating and view count are kept as text and turned into numbers
 * by their readers, so a malformed value passes through here untouched and only fails where it is
 * converted.
 */
package com.raldazo.app.model;

/**
 * A movie. In lists: id, title, image, a language label and the label colour (a colour
 * string for Color.parseColor, so it must be set); the details screen adds the other fields.
 */
public class Movie {

    private String id;
    private String title;
    private String image;
    private String language;
    private String languageColor;
    /**
     * From here on the fields are the details-only ones; they stay null for a movie built from a
     * list.
     */
    private String description;
    private String coverImage;
    private String categoryId;
    private String rate;
    private String videoUrl;
    private String videoType;
    private String views;

    public Movie() {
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

    // poster image
    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    // language label

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    // label colour
    public void setLanguageColor(String languageColor) {
        // Stored unchanged; an empty or malformed colour is not caught here.
        this.languageColor = languageColor;
    }

    public String getLanguageColor() {
        return languageColor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCoverImage() {
        return coverImage;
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

    /**
     * Set separately from videoType, so either can be null while the other is filled.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoType() {
        return videoType;
    }

    // view count, parsed as an int
    public void setViews(String views) {
        this.views = views;
    }

    public String getViews() {
        return views;
    }
}
