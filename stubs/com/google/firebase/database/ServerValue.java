// Stand-in for the Firebase Realtime Database client (firebase-database), which is not served here:
// the marker that a write replaces with the time of the write, as the server does.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** Stored as System.currentTimeMillis() (a Long) wherever it appears in a written value. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }

    static boolean isTimestamp(Object value) {
        return value instanceof Map && TIMESTAMP.equals(value);
    }
}
