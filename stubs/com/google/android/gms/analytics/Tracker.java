// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4 of Play services, not
// served by any registry). It records nothing: the screen name and the hits it is given are
// dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
