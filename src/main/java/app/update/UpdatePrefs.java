/*
 * Keeps update state in SharedPreferences. The list version lives in the "updater" file that
 * UpdateManager also uses. A badge flag, a should_check flag, a launch count and a cycle start
 * time live in "update_scheduled". recordLaunch counts launches and sets should_check once enough
 * launches or days have passed. While should_check stays set, every call returns true without
 * counting, so resetLaunchTracking must run after a check to start a new cycle. All writers use
 * commit, so each write is synchronous.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePrefs {

    public static final int LAUNCH_THRESHOLD = 5;
    /**
     * Also used as the number of days in the check interval.
     */
    public static final int DEFAULT_LAUNCH_LIMIT = 5;
    // Interval between subsequent checks (5 days)
    private static final long DEFAULT_CHECK_INTERVAL = 1000L * 60 * 60 * 24 * DEFAULT_LAUNCH_LIMIT;

    public static int getListVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("updater", Context.MODE_PRIVATE);
        // Falls back to DEFAULT_LIST_VERSION (10), the same default UpdateManager uses.
        return prefs.getInt("listversion", UpdateManager.DEFAULT_LIST_VERSION);
    }

    public static boolean hasNewBadge(Context context) {
        SharedPreferences appPrefs = context.getSharedPreferences("update_scheduled", Context.MODE_PRIVATE);
        return appPrefs.getBoolean("new_badge", false);
    }

    public static boolean shouldCheck(Context context) {
        SharedPreferences appPrefs = context.getSharedPreferences("update_scheduled", Context.MODE_PRIVATE);
        return appPrefs.getBoolean("should_check", false);
    }

    public static void clearNewBadge(Context context) {
        SharedPreferences appPrefs = context.getSharedPreferences("update_scheduled", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("new_badge", false);
        editor.commit();
    }

    public static void resetLaunchTracking(Context context) {
        SharedPreferences appPrefs = context.getSharedPreferences("update_scheduled", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putLong("date_first_launch", System.currentTimeMillis());
        // Stored as a long because recordLaunch reads it with getLong; reading it with another
        // type would throw.
        editor.putLong("launch_count", 0);
        editor.putBoolean("should_check", false);
        editor.commit();
    }

    public static void setNewBadge(Context context) {
        SharedPreferences appPrefs = context.getSharedPreferences("update_scheduled", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("new_badge", true);
        editor.commit();
    }

    public static void requestCheck(Context context) {
        SharedPreferences appPrefs = context.getSharedPreferences("update_scheduled", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("should_check", true);
        editor.commit();
    }

    // Records one launch and returns true if a version check is due.
    // Version check triggers when either condition is met:
    //   - LAUNCH_THRESHOLD launches have been counted since the last reset
    //   - DEFAULT_LAUNCH_LIMIT days have elapsed since the last reset
    public static boolean recordLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("update_scheduled", Context.MODE_PRIVATE);

        // A pending check short-circuits before counting, so launches are not tallied until
        // resetLaunchTracking clears the flag.
        if (prefs.getBoolean("should_check", false)) return true;

        SharedPreferences.Editor editor = prefs.edit();

        // A missing count reads as 0, so the first launch records 1.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        long firstLaunch = prefs.getLong("date_first_launch", 0);
        // A stored 0 means no cycle start yet, so the current time becomes the start of the cycle.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", firstLaunch);
        }

        // With a threshold of 5, the fifth launch (count 5) reaches it.
        boolean countReached = launchCount >= LAUNCH_THRESHOLD;
        // The interval is 5 × 86,400,000 = 432,000,000 ms, so a cycle started at time T becomes
        // due at T + 432,000,000.
        boolean dateReached  = System.currentTimeMillis() >= firstLaunch + DEFAULT_CHECK_INTERVAL;

        // Both branches write the same reset, so the count test merely takes precedence when both
        // conditions hold.
        if (countReached) {
            // reset both counters so next cycle starts fresh
            editor.putLong("date_first_launch", System.currentTimeMillis());
            editor.putLong("launch_count", 0);
            editor.putBoolean("should_check", true);
            editor.commit();
            return true;
        } else if (dateReached) {
            // reset both counters so next cycle starts fresh
            editor.putLong("date_first_launch", System.currentTimeMillis());
            editor.putLong("launch_count", 0);
            editor.putBoolean("should_check", true);
            editor.commit();
            return true;
        }

        // Neither condition is met: this persists the incremented count and any new cycle start.
        editor.commit();
        return false;
    }
}
