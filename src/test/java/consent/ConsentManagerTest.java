/*
 * Checks ConsentManager.canRequestAds against the IAB TCF keys kept in the default shared
 * preferences, where it reads them on each call.
 */
package consent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentManagerTest {

    @Test
    public void underGdprAdsNeedConsentToStoreOnTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue("no consent form stored: GDPR not known to apply",
                ConsentManager.getInstance(context).canRequestAds());

        // In TCF the first character of IABTCF_PurposeConsents is purpose 1, storing and reading
        // information on the device. "0111" refuses it, so ads are refused once GDPR applies.
        // commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0111").commit();
        assertFalse(ConsentManager.getInstance(context).canRequestAds());

        // "1000" grants purpose 1 alone, which is enough for ads.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABTCF_PurposeConsents", "1000").commit();
        assertTrue(ConsentManager.getInstance(context).canRequestAds());
    }
}
