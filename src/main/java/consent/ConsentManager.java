/*
 * Decides whether ads may be requested by reading two stored preference values on every call.
 * getInstance builds a fresh object each time, so nothing is cached between calls.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether ads may be requested, from the consent that a consent form stored in the default
 * preferences under the IAB TCF v2 keys. Where the GDPR applies (IABTCF_gdprApplies = 1), ads may
 * be requested only with consent to purpose 1 (store and access information on the device), the
 * first character of IABTCF_PurposeConsents; elsewhere they may.
 */
public class ConsentManager {

    private final Context context;

    private ConsentManager(Context context) {
        this.context = context;
    }

    /** Holds no state of its own: each call reads the stored consent anew. */
    public static ConsentManager getInstance(Context context) {
        // The application context is kept so the object never holds on to an Activity.
        return new ConsentManager(context.getApplicationContext());
    }

    public boolean canRequestAds() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing gdprApplies key reads as 0, so ads are allowed when no form has stored
        // anything.
        if (prefs.getInt("IABTCF_gdprApplies", 0) != 1) {
            return true;
        }
        // A missing consent string reads as empty, which does not start with "1", so ads are
        // refused.
        return prefs.getString("IABTCF_PurposeConsents", "").startsWith("1");
    }
}
