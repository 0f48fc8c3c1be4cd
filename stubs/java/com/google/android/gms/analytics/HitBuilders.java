// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders), under
// the obfuscated names the callers use: d = ScreenViewBuilder, and a(...)/b/c for the setters and
// a() for build on the others. Each builder makes the hit's parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** The screen view hit. */
    public static class d {
        private final Map<String, String> params = new HashMap<>();

        public d() {
            params.put("&t", "screenview");
        }

        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        /** Category. */
        public EventBuilder a(String category) {
            params.put("&ec", category);
            return this;
        }

        /** Action. */
        public EventBuilder b(String action) {
            params.put("&ea", action);
            return this;
        }

        /** Label. */
        public EventBuilder c(String label) {
            params.put("&el", label);
            return this;
        }

        /** Value. */
        public EventBuilder a(long value) {
            params.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ExceptionBuilder() {
            params.put("&t", "exception");
        }

        /** Description. */
        public ExceptionBuilder a(String description) {
            params.put("&exd", description);
            return this;
        }

        /** Whether the exception was fatal. */
        public ExceptionBuilder a(boolean fatal) {
            params.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }
}
