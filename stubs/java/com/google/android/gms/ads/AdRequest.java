// Stand-in for Google Mobile Ads' AdRequest (not served by any registry here): an empty request made by its Builder; ads never fill.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
