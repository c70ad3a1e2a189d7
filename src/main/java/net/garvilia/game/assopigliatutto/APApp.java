/*
 * Extends the base application with analytics trackers that are created on first use and kept per
 * TrackerId.
 */
package net.garvilia.game.assopigliatutto;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.garvilia.cyririx.core.TCBaseApplication;

/**
 * The application: keeps the engine the launcher Activity hands on (TCBaseApplication) and the
 * analytics trackers.
 */
public class APApp extends TCBaseApplication {

	public enum TrackerId {
		APP_TRACKER
	}

	public HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

	/**
	 * the tracker for the id, created on first use
	 */
	public synchronized Tracker getTracker(TrackerId trackerId) {
		// Synchronized, so two threads asking at once get the same tracker; every id is built from
		// the same app_tracker configuration.
		if (!trackers.containsKey(trackerId))
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker));
		return trackers.get(trackerId);
	}
}
