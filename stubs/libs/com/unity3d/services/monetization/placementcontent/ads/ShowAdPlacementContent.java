package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

/** Stand-in for Unity Monetization: a blank ad; showing it shows nothing but is counted. */
public class ShowAdPlacementContent extends PlacementContent {

    public static int shown;

    @Override
    public String getType() {
        return "SHOW_AD";
    }

    /**
     * The listener is never called, unlike Unity.
     */
    public void show(Activity activity, Object listener) {
        shown++;
    }
}
