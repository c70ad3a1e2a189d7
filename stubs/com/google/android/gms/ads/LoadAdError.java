// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads, not served by any
// registry): why no ad was loaded, as the failure callback receives it.
package com.google.android.gms.ads;

public final class LoadAdError {

    /** The request was fine but there was no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError " + code + ": " + message;
    }
}
