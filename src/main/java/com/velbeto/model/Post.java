package com.velbeto.model;

/**
 * The other tree's name for com.raldazo.app.model.CategoryItem. Here title is the id (the value
 * passed on to the channel list), content the shown title and date the image.
 */
public class Post extends com.raldazo.app.model.CategoryItem {

    @Override
    public void setTitle(String id) {
        setId(id);
    }

    @Override
    public String getTitle() {
        return getId();
    }
}
