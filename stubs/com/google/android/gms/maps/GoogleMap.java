// Stand-in for Google Maps (play-services-maps): it draws only through Google Play services, which isn't here. Keeps the markers and camera it is given and draws nothing.
// Test hooks beyond the real API: getMarkers(), getCameraTarget() and clickMarker(Marker), which plays a user's tap.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map of one SupportMapFragment. */
public final class GoogleMap {

    /** Told when the user taps a marker; true means the tap was handled. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Gives the views shown above a tapped marker. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private LatLng cameraTarget;
    private float zoom;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    /** Nothing is drawn, so the camera gets there at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Test hook: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Test hook: where the camera points, or null before the first move. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /**
     * Test hook: what a user's tap on a marker does. A marker no longer on the map can't be
     * tapped. The listener is asked first; if it doesn't handle the tap, the camera moves to
     * the marker. Returns whether the listener handled it.
     */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            return false;
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        cameraTarget = marker.getPosition();
        return false;
    }
}
