/*
 * Adds only the two-argument constructor, passing type and URL unchanged to the parent.
 */
package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.ChannelItem. */
public class ChannelItem extends com.raldazo.app.model.ChannelItem {

    public ChannelItem(String type, String url) {
        super(type, url);
    }
}
