// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on a
// device: only the members the app calls, with no drawing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the camera goes: a centre and a zoom level. */
public final class CameraUpdate {
    public final LatLng centre;
    public final float zoom;

    CameraUpdate(LatLng centre, float zoom) {
        this.centre = centre;
        this.zoom = zoom;
    }
}
