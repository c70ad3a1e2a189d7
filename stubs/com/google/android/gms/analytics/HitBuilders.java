// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics v4 of Play services,
// not served by any registry): builds a hit as the map of the values set on it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public ScreenViewBuilder setNewSession() {
            // The keys are plain words, unlike the real builder, whose map uses Measurement
            // Protocol names such as &sc.
            params.put("sessionControl", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
