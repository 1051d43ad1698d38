package com.appnext.base.a.b;

/**
 * An operation as the scheduler reads it.
 */
public final class c {

    private final String key;
    private final String status;
    private final String value;
    private final String type;
    private final String cycle;
    private final String id;

    /**
     * @param status empty or "off" is not scheduled
     * @param value  an HHMM time, or an interval amount
     * @param type   the interval's unit
     * @param cycle  "time", "interval" or "once"
     * @param id     its hash code is the job id
     */
    public c(String key, String status, String value, String type, String cycle, String id) {
        // Nothing is checked or trimmed, so any value may be null, as when a job's extras lack its
        // key; readers must allow for that.
        this.key = key;
        this.status = status;
        this.value = value;
        this.type = type;
        this.cycle = cycle;
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    /**
     * The constructor's argument order is the order com.appnext.base.b.c writes and reads these
     * values.
     */
    public String bb() {
        return status;
    }

    public String bc() {
        return value;
    }

    public String bd() {
        return type;
    }

    public String bf() {
        return cycle;
    }

    public String bg() {
        return id;
    }
}
