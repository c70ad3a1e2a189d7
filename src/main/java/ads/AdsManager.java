/*
 * Holds one process-wide AdsManager, created on the first request, and gives the menu a fixed yes
 * to whether it should load an interstitial.
 */
package ads;

import android.content.Context;

/**
 * Decides whether the menu loads an interstitial when it comes back between matches. The app has
 * no ad-free purchase, so the answer is the unpaid one: yes. Whether an ad then shows depends on
 * consent (ConsentManager) and on an ad having loaded.
 */
public class AdsManager {

    private static AdsManager instance = null;

    /**
     * Synchronized so that two threads calling for the first time share one instance; later calls
     * return that same instance.
     */
    public static synchronized AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public boolean shouldShowInterstitial() {
        return true;
    }
}
