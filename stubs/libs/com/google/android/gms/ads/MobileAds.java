package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads: there is no ad network here, so there is nothing to set up. */
public final class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
