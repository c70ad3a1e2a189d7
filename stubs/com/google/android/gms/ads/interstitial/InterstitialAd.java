// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads, not served
// by any registry). No ad network is reached: load answers "no fill" unless a test has asked for an
// ad with setTestFill(true), and showing an ad only marks it shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private static boolean testFill = false;

    private boolean shown = false;

    /** Test-only: whether the next loads get an ad. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        // The callback runs before load returns, on the calling thread, unlike the real SDK, which
        // answers later on the main thread.
        if (testFill) {
            loadCallback.onAdLoaded(new InterstitialAd());
        } else {
            loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
        }
    }

    public void show(Activity activity) {
        shown = true;
    }

    /** Test-only: whether show was called. */
    public boolean isShown() {
        return shown;
    }
}
