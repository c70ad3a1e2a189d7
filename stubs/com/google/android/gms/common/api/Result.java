// Stand-in for com.google.android.gms.common.api.Result (Google Play services, not served by any
// registry): what a PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
