// Stand-in for Google Play services: a result's status.
package com.google.android.gms.common.api;

public final class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    /** 0 is success. */
    public int f() {
        return code;
    }
}
