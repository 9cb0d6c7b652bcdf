/*
 * Mutable holder for an episode's id, title, stream URL, stream type and image, plus a selected
 * flag. The flag is written by setSelected and read by isNowPlaying, so the two names refer to one
 * field. Every other field is a plain string, null until set.
 */
package com.raldazo.app.model;

/**
 * An episode of a series season; selected marks the one playing.
 */
public class Episode {

    private String id;
    private String title;
    private String url;
    private String type;
    private String image;
    private boolean selected;

    public Episode() {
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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    // the episode now playing
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * False for a new Episode until setSelected(true) is called.
     */
    public boolean isNowPlaying() {
        return selected;
    }
}
