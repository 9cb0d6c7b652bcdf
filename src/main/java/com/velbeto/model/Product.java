package com.velbeto.model;

/**
 * The other tree's name for com.raldazo.app.model.TvShow. Two names mean other fields here: url is
 * the image, and name the stream URL (TvShow's url).
 */
public class Product extends com.raldazo.app.model.TvShow {

    @Override
    public void setUrl(String image) {
        setImage(image);
    }

    @Override
    public String getUrl() {
        return getImage();
    }

    @Override
    public void setName(String streamUrl) {
        setStreamUrl(streamUrl);
    }

    public String getName() {
        return getStreamUrl();
    }
}
