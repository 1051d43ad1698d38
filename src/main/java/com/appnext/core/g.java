package com.appnext.core;

import android.util.Log;

/**
 * Logs failures that the library catches.
 */
public final class g {

    public static void c(Throwable t) {
        // Error level under tag "appnext"; SettingsTest looks for this tag.
        Log.e("appnext", t.toString(), t);
    }
}
