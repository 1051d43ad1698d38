package com.appnext.base.b;

import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Converts a caller's data for a job's extras.
 */
public final class a {

    /**
     * Returns null when a value is of a type that a PersistableBundle can't hold.
     */
    public static PersistableBundle a(Bundle data) {
        PersistableBundle pb = new PersistableBundle();
        // An empty Bundle gives an empty PersistableBundle, not null.
        for (String key : data.keySet()) {
            Object value = data.get(key);
            // A null value is stored as a null String. Any other type, such as a Float or a nested
            // Bundle, abandons the whole conversion instead of dropping that key.
            if (value == null || value instanceof String)
                pb.putString(key, (String) value);
            else if (value instanceof Integer)
                pb.putInt(key, (Integer) value);
            else if (value instanceof Long)
                pb.putLong(key, (Long) value);
            else if (value instanceof Double)
                pb.putDouble(key, (Double) value);
            else if (value instanceof Boolean)
                pb.putBoolean(key, (Boolean) value);
            else
                return null;
        }
        return pb;
    }
}
