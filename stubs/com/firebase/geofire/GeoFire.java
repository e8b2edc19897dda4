// Stand-in for GeoFire for Android (geofire-android), which is not served here:
// stores locations under a database reference as {"g": geohash, "l": [latitude, longitude]} and queries them.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeoFire {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    /** Told, on the main thread, that a location was written (error null) or not. */
    public interface CompletionListener {
        void onComplete(String key, DatabaseError error);
    }

    private final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    DatabaseReference getReference() {
        return reference;
    }

    /** Replaces what is stored under reference/key with the location. */
    public void setLocation(String key, GeoLocation location, CompletionListener listener) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("g", geohash(location));
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        // Unlike GeoFire, which sets reference/key with the geohash as its priority and throws on
        // a null key, this stub sets no priority and checks no key.
        reference.updateChildren(Collections.<String, Object>singletonMap(key, value)).addOnCompleteListener(task -> {
            if (listener != null) {
                listener.onComplete(key, task.isSuccessful() ? null
                        : new DatabaseError(String.valueOf(task.getException().getMessage())));
            }
        });
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radiusKm) {
        return new GeoQuery(this, center, radiusKm);
    }

    /** The 10-character geohash: longitude and latitude bisected in turn, 5 bits a character. */
    static String geohash(GeoLocation location) {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bits = 0;
        int ch = 0;
        while (hash.length() < 10) {
            double[] range = even ? lon : lat;
            double value = even ? location.longitude : location.latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(ch));
                bits = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
