// Stand-in for com.google.android.gms.common.api.Status (Google Play services, not served by any
// registry): the status code of a Play services call.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Codes of zero and below are successes, as in Play services. */
    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
