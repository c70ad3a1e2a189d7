/*
 * Counts launches through UpdatePrefs: every launch before LAUNCH_THRESHOLD returns false, while
 * the launch reaching it and each later one return true and make shouldCheck true.
 * resetLaunchTracking starts the count over.
 */
package app.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Robolectric builds a plain Application in place of the app's own, so the app's startup code does
 * not run first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdatePrefsTest {

    @Test
    public void fifthLaunchAsksForCheckUntilReset() {
        Context context = RuntimeEnvironment.getApplication();
        // LAUNCH_THRESHOLD - 1 launches, all below the threshold.
        for (int i = 1; i < UpdatePrefs.LAUNCH_THRESHOLD; i++) {
            assertFalse("launch " + i, UpdatePrefs.recordLaunch(context));
        }
        assertTrue(UpdatePrefs.recordLaunch(context));
        assertTrue(UpdatePrefs.shouldCheck(context));
        assertTrue(UpdatePrefs.recordLaunch(context));

        UpdatePrefs.resetLaunchTracking(context);
        assertFalse(UpdatePrefs.shouldCheck(context));
        assertFalse(UpdatePrefs.recordLaunch(context));
    }
}
