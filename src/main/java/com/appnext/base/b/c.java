/*
 * Writes an operation's six fields into a PersistableBundle as strings and reads them back, so an
 * operation can travel in a job's persisted extras.
 */
package com.appnext.base.b;

import android.os.PersistableBundle;

/**
 * Carries an operation in a job's extras and back.
 */
public final class c {

    /**
     * Order matters: index n pairs with the nth getter in f and the nth constructor argument in a.
     */
    private static final String[] KEYS = {"key", "status", "value", "type", "cycle", "id"};

    public static PersistableBundle f(com.appnext.base.a.b.c operation) {
        String[] values = {operation.getKey(), operation.bb(), operation.bc(), operation.bd(), operation.bf(), operation.bg()};
        PersistableBundle pb = new PersistableBundle();
        for (int n = 0; n < KEYS.length; n++) {
            pb.putString(KEYS[n], values[n]);
        }
        return pb;
    }

    public static com.appnext.base.a.b.c a(PersistableBundle pb) {
        return new com.appnext.base.a.b.c(pb.getString(KEYS[0]), pb.getString(KEYS[1]), pb.getString(KEYS[2]),
                pb.getString(KEYS[3]), pb.getString(KEYS[4]), pb.getString(KEYS[5]));
    }
}
