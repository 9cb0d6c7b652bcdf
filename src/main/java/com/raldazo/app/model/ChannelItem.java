/*
 * Pair of stream type and URL, set only by the constructor because there are no setters.
 */
package com.raldazo.app.model;

/**
 * A stream of a channel: its type and URL.
 */
public class ChannelItem {

    private String type;
    private String url;

    public ChannelItem(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
