// Stand-in for Google Maps (play-services-maps): it draws only through Google Play services, which isn't here. Keeps the markers and camera it is given and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where to move the camera: a target and, unless NaN (keep the current one), a zoom. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
