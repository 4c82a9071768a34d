// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on a
// device: only the members the app calls, with no drawing.
package com.google.android.gms.maps.model;

/** The box south-west to north-east that holds every point included. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {
        private double sud = Double.POSITIVE_INFINITY, nord = Double.NEGATIVE_INFINITY;
        private double oest = Double.POSITIVE_INFINITY, est = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng punt) {
            sud = Math.min(sud, punt.latitude);
            nord = Math.max(nord, punt.latitude);
            oest = Math.min(oest, punt.longitude);
            est = Math.max(est, punt.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (sud > nord) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(sud, oest), new LatLng(nord, est));
        }
    }
}
