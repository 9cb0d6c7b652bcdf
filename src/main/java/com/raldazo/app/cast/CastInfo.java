/*
 * Immutable description of one stream to cast: a URL plus stream type, content type, media type
 * and display text, filled through a chained Builder. Builder stores values until build() copies
 * them into a new CastInfo, and CastInfoBuilder is the same builder under another name. Every
 * setter returns the same builder, so calls chain in any order before build().
 */
package com.raldazo.app.cast;

/**
 * What is sent to a Cast device: the stream URL and its metadata, made with a Builder (also named
 * CastInfoBuilder). Stream and media types are the Cast constants the screens pass (1 = buffered,
 * 1 = movie).
 */
public class CastInfo {

    private final String url;
    private final int streamType;
    private final String contentType;
    private final int mediaType;
    private final String title;
    private final String subtitle;
    private final String imageUrl;

    /**
     * Copies every builder field once, so later setter calls on the same Builder do not change an
     * already built CastInfo; protected, so outside this package only subclasses call it directly.
     */
    protected CastInfo(Builder builder) {
        this.url = builder.url;
        this.streamType = builder.streamType;
        this.contentType = builder.contentType;
        this.mediaType = builder.mediaType;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.imageUrl = builder.imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {

        private final String url;
        /**
         * Unset numbers stay 0 and unset strings stay null, because build() applies no defaults.
         */
        private int streamType;
        private String contentType;
        private int mediaType;
        private String title;
        private String subtitle;
        private String imageUrl;

        /**
         * The URL is the only value required up front and cannot change afterwards; a null URL is
         * accepted as given.
         */
        public Builder(String url) {
            this.url = url;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * Each call makes a new CastInfo from the current values, so one builder can produce
         * several objects.
         */
        public CastInfo build() {
            return new CastInfo(this);
        }
    }

    /** The name the channel screen uses for Builder. */
    public static class CastInfoBuilder extends Builder {

        /**
         * Only passes the URL up; its inherited setters still return Builder, not CastInfoBuilder.
         */
        public CastInfoBuilder(String url) {
            super(url);
        }
    }
}
