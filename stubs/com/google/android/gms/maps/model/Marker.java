// Stand-in for Google Maps (play-services-maps): it draws only through Google Play services, which isn't here. Keeps the markers and camera it is given and draws nothing.
package com.google.android.gms.maps.model;

/** A marker placed on a GoogleMap. */
public final class Marker {
    /**
     * Fixed here, unlike the library's marker, which setPosition moves.
     */
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;

    /** Made by GoogleMap.addMarker from the options it is given. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
