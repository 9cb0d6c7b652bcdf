package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.ChannelItem: (title, streamUrl) = (type, url). */
public class ChannelItem extends com.raldazo.app.model.ChannelItem {

    public ChannelItem(String title, String streamUrl) {
        super(title, streamUrl);
    }
}
