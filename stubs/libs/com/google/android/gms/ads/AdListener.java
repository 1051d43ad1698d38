package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: told when an ad is closed. */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
