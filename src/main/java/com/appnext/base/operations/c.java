package com.appnext.base.operations;

import android.os.Bundle;

import com.appnext.base.b.i;

/**
 * The operations registry: operations run through it, and go through it again before their jobs
 * are cancelled.
 */
public final class c {

    /**
     * The one shared registry that bF returns.
     */
    private static final c INSTANCE = new c();

    public static c bF() {
        return INSTANCE;
    }

    /**
     * Records the run under "<key>_lastupdate", which the scheduler reads to resume an interval.
     */
    public final void a(com.appnext.base.a.b.c operation) {
        // Wall-clock milliseconds. apply writes to disk later, but later reads in this process
        // already see the value.
        i.ck().edit().putLong(operation.getKey() + "_lastupdate", System.currentTimeMillis()).apply();
    }

    /**
     * Forgets the operation's last run, so that scheduling it again starts afresh, then calls back.
     */
    public final void b(String key, com.appnext.base.a.b.c operation, Bundle data, Runnable callback) {
        // The entry is named by the key argument, not by operation.getKey(). A null callback is
        // skipped.
        i.ck().edit().remove(key + "_lastupdate").apply();
        if (callback != null)
            callback.run();
    }
}
