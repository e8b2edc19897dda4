// Stand-in for Google Maps (play-services-maps): it draws only through Google Play services, which isn't here. Keeps the markers and camera it is given and draws nothing.
package com.google.android.gms.maps;

/** Told when the map of a SupportMapFragment can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
