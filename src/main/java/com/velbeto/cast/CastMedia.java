/*
 * Narrows the inherited builder so a setter chain stays typed as CastMedia.Builder and build()
 * yields a CastMedia, which still holds everything a CastInfo does.
 */
package com.velbeto.cast;

import com.raldazo.app.cast.CastInfo;

/**
 * The other tree's name for com.raldazo.app.cast.CastInfo. Its Builder's setters return this
 * Builder, so a chain ends in build() giving a CastMedia.
 */
public class CastMedia extends CastInfo {

    /**
     * Protected, so instances come from Builder.build() or subclasses; the builder's values are
     * passed to CastInfo's constructor.
     */
    protected CastMedia(Builder builder) {
        super(builder);
    }

    public static class Builder extends CastInfo.Builder {

        public Builder(String url) {
            super(url);
        }

        @Override
        public Builder setStreamType(int streamType) {
            // Each override only delegates and returns this. Without the narrower return type, the
            // rest of the chain would be typed as CastInfo.Builder, and build() as CastInfo.
            super.setStreamType(streamType);
            return this;
        }

        @Override
        public Builder setContentType(String contentType) {
            super.setContentType(contentType);
            return this;
        }

        @Override
        public Builder setMediaType(int mediaType) {
            super.setMediaType(mediaType);
            return this;
        }

        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setSubtitle(String subtitle) {
            super.setSubtitle(subtitle);
            return this;
        }

        @Override
        public Builder setImageUrl(String imageUrl) {
            super.setImageUrl(imageUrl);
            return this;
        }

        @Override
        public CastMedia build() {
            // A setter added to CastInfo.Builder needs the same override here, or a chain through
            // it loses the CastMedia type.
            return new CastMedia(this);
        }
    }
}
