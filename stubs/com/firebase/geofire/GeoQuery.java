// Stand-in for GeoFire for Android (geofire-android), which is not served here:
// a query for the keys stored within a radius of a point, answered once from the database as it is.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GeoQuery {

    private final GeoFire geoFire;
    private final GeoLocation center;
    private final double radiusKm;
    private final Set<GeoQueryEventListener> listeners = new CopyOnWriteArraySet<>();

    GeoQuery(GeoFire geoFire, GeoLocation center, double radiusKm) {
        this.geoFire = geoFire;
        this.center = center;
        this.radiusKm = radiusKm;
    }

    /** On the main thread: onKeyEntered for each key within the radius, then onGeoQueryReady. */
    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        // GeoFire throws IllegalArgumentException when a listener is added twice; here it is kept
        // once but gets a second round of callbacks.
        listeners.add(listener);
        geoFire.getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    GeoLocation location = locationOf(child);
                    if (location != null && center.distanceKm(location) <= radiusKm && listeners.contains(listener)) {
                        listener.onKeyEntered(child.getKey(), location);
                    }
                }
                if (listeners.contains(listener)) {
                    listener.onGeoQueryReady();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (listeners.contains(listener)) {
                    listener.onGeoQueryError(error);
                }
            }
        });
    }

    public void removeGeoQueryEventListener(GeoQueryEventListener listener) {
        listeners.remove(listener);
    }

    /** The location stored as "l": [latitude, longitude], or null when there is none valid. */
    private static GeoLocation locationOf(DataSnapshot snapshot) {
        Object latitude = snapshot.child("l/0").getValue();
        Object longitude = snapshot.child("l/1").getValue();
        if (!(latitude instanceof Number) || !(longitude instanceof Number)) {
            return null;
        }
        try {
            return new GeoLocation(((Number) latitude).doubleValue(), ((Number) longitude).doubleValue());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
