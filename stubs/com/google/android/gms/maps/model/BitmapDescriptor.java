// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on a
// device: only the members the app calls, with no drawing.
package com.google.android.gms.maps.model;

/** The resource id of a marker's icon. */
public final class BitmapDescriptor {
    public final int recurs;

    BitmapDescriptor(int recurs) {
        this.recurs = recurs;
    }
}
