// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on a
// device: only the members the app calls, with no drawing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
