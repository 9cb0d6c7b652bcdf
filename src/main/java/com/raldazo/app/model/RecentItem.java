/*
 * Mutable holder for one row of the recently watched list. The storage FavouriteDatabase fills id,
 * title and image URL from a row's first three columns and the type from its fourth, giving an
 * empty string when that column is missing, so items from the store never carry a null type.
 */
package com.raldazo.app.model;

/**
 * A row of the recently watched list, built by the local store; type tells which details
 * screen opens it.
 */
public class RecentItem {

    private String id;
    private String title;
    private String imageUrl;
    private String type;

    public RecentItem() {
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

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
