/*
 * Mutable holder for one home slider entry: id, title, image, subtitle and a type string. Nothing
 * here checks the type, so a value no screen recognises is stored as readily as a known one.
 */
package com.raldazo.app.model;

/**
 * A home slider item; type tells which details screen opens it.
 */
public class Slider {

    private String id;
    private String title;
    private String image;
    private String type;
    private String subTitle;

    public Slider() {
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

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
