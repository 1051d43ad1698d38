/*
 * Keeps one static handle to the private "appnext_base" preferences file; ck returns null until
 * init has run, and a later init replaces the handle.
 */
package com.appnext.base.b;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's stored values, such as "<key>_lastupdate".
 */
public final class i {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("appnext_base", Context.MODE_PRIVATE);
    }

    public static SharedPreferences ck() {
        return preferences;
    }
}
