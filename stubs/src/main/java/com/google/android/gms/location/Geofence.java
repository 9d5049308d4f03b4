package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' com.google.android.gms.location.Geofence: a circular region
 * with the transitions to report and an expiry. Builder checks what the real builder checks.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private int loiteringDelay = -1;
        private int responsiveness;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean regionSet;
        private long expiration = Long.MIN_VALUE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Builder setNotificationResponsiveness(int responsivenessMs) {
            this.responsiveness = responsivenessMs;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180 || radius <= 0) {
                throw new IllegalArgumentException("invalid region " + latitude + "," + longitude + " r=" + radius);
            }
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.regionSet = true;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expiration = durationMillis;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if ((transitionTypes & GEOFENCE_TRANSITION_DWELL) != 0 && loiteringDelay < 0) {
                throw new IllegalArgumentException("Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELLING.");
            }
            if (!regionSet) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (expiration == Long.MIN_VALUE) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            long expiresAt = expiration < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + expiration;
            // Region keeps no loitering delay or responsiveness, so the values given to
            // setLoiteringDelay and setNotificationResponsiveness are dropped after the checks
            // above; a real geofence carries both.
            return new Region(requestId, transitionTypes, latitude, longitude, radius, expiresAt);
        }
    }

    /** A built geofence; GeofencingApi tracks whether the device is inside it. */
    final class Region implements Geofence {
        final String requestId;
        final int transitionTypes;
        final double latitude;
        final double longitude;
        final float radius;
        final long expiresAt;
        Boolean inside;

        Region(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expiresAt) {
            this.requestId = requestId;
            this.transitionTypes = transitionTypes;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expiresAt = expiresAt;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }
    }
}
