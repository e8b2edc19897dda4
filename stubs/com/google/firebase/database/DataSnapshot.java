// Stand-in for the Firebase Realtime Database client (firebase-database), which is not served here:
// an immutable copy of one node of the process's in-memory tree, taken when it was delivered.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    /** Stored form (see DatabaseReference.normalize), private to this snapshot; null when absent. */
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        List<String> keys = FirebaseDatabase.split(path);
        Object node = value;
        for (String k : keys) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        }
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), node);
    }

    public boolean exists() {
        return value != null;
    }

    /** The leaf value; for a node a fresh Map (or a List when its keys are array indexes); null when absent. */
    public Object getValue() {
        return plain(value);
    }

    /** The children in key order; none for a leaf or an absent node. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        long max = -1;
        boolean indexes = true;
        for (Object k : map.keySet()) {
            Long index = FirebaseDatabase.asIndex((String) k);
            if (index == null || index < 0) {
                indexes = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (indexes && max < 2L * map.size()) {
            List<Object> list = new ArrayList<>();
            for (long i = 0; i <= max; i++) {
                list.add(plain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            copy.put((String) e.getKey(), plain(e.getValue()));
        }
        return copy;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + plain(value) + " }";
    }
}
