package com.appnext.base.b;

import android.os.PersistableBundle;

/**
 * Carries an operation in a job's extras and back.
 */
public final class c {

    private static final String[] jp = {"key", "status", "value", "type", "cycle", "id"};

    public static PersistableBundle f(com.appnext.base.a.b.c operation) {
        String[] values = {operation.getKey(), operation.bb(), operation.bc(), operation.bd(), operation.bf(), operation.bg()};
        PersistableBundle pb = new PersistableBundle();
        for (int n = 0; n < jp.length; n++) {
            pb.putString(jp[n], values[n]);
        }
        return pb;
    }

    public static com.appnext.base.a.b.c a(PersistableBundle pb) {
        return new com.appnext.base.a.b.c(pb.getString(jp[0]), pb.getString(jp[1]), pb.getString(jp[2]),
                pb.getString(jp[3]), pb.getString(jp[4]), pb.getString(jp[5]));
    }
}
