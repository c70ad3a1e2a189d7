// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services, not served by
// any registry). The in-memory services of stubs/ answer at once, so the result is already there:
// await() returns it and setResultCallback() delivers it on the calling thread.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
