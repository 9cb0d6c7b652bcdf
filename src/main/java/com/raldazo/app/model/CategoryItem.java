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

    // image: the screens also call it link
    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    // ---- the other tree's names (com.velbeto.model.Post; its title is the id, which Post keeps); each is one of the fields above

    public void setContent(String title) {
        this.title = title;
    }

    public String getContent() {
        return title;
    }

    public void setDate(String image) {
        this.image = image;
    }

    public String getDate() {
        return image;
    }
}
