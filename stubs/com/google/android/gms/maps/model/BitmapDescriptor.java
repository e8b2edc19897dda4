// Stand-in for Google Maps (play-services-maps): it draws only through Google Play services, which isn't here. Keeps the markers and camera it is given and draws nothing.
package com.google.android.gms.maps.model;

/** A marker icon; here only the drawable resource it was made from. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The library has no getter; its descriptors are opaque.
     */
    public int getResourceId() {
        return resourceId;
    }
}
