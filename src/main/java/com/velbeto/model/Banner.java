package com.velbeto.model;

/**
 * The other tree's name for com.raldazo.app.model.Language. Here title is the id, subtitle the
 * shown name and image the colour.
 */
public class Banner extends com.raldazo.app.model.Language {

    @Override
    public void setTitle(String id) {
        setId(id);
    }

    @Override
    public String getTitle() {
        return getId();
    }
}
