// Stand-in for the Firebase Realtime Database client (firebase-database), which is not served here:
// a reference is a path into the process's in-memory tree (see FirebaseDatabase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, FirebaseDatabase.split(pathString)));
    }

    /** The last key of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void keepSynced(boolean keepSynced) {
        // The tree is local to the process: it is always in sync.
    }

    /**
     * Writes every (relative path, value) of update at once: null removes, a map replaces the child
     * with its contents, ServerValue.TIMESTAMP becomes the current time in ms.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        try {
            long now = System.currentTimeMillis();
            List<List<String>> paths = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (Map.Entry<String, Object> e : update.entrySet()) {
                List<String> keys = FirebaseDatabase.split(e.getKey());
                if (keys.isEmpty()) {
                    throw new DatabaseException("Invalid update path: '" + e.getKey() + "'");
                }
                paths.add(FirebaseDatabase.join(path, keys));
                values.add(normalize(e.getValue(), now));
            }
            database.write(paths, values);
            result.setResult(null);
        } catch (DatabaseException e) {
            result.setException(e);
        }
        return result.getTask();
    }

    /** Delivers, on the main thread, a snapshot of this path as it is at delivery. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onDataChange(new DataSnapshot(getKey(), database.read(path))));
    }

    /** The value as stored: Long, Double, String, Boolean, or a TreeMap node; null for nothing. */
    private static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (ServerValue.isTimestamp(value)) {
            return now;
        }
        TreeMap<String, Object> node = FirebaseDatabase.newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Map keys must be strings: " + e.getKey());
                }
                putChild(node, FirebaseDatabase.checkKey((String) e.getKey()), normalize(e.getValue(), now));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(node, String.valueOf(i), normalize(list.get(i), now));
            }
        } else {
            throw new DatabaseException("Cannot store a value of type " + value.getClass().getName());
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
