package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: a request that asks for nothing in particular. */
public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
