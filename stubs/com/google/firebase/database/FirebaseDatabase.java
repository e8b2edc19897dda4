// Stand-in for the Firebase Realtime Database client (firebase-database), which is not served here:
// an in-memory tree for the process, which is the server here.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Firebase key order: integer keys first, by value; then the other keys, as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asIndex(a);
        Long y = asIndex(b);
        if (x != null && y != null) {
            return x.equals(y) ? a.compareTo(b) : x.compareTo(y);
        }
        if (x != null) {
            return -1;
        }
        if (y != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    /** The whole database: null when empty, else a TreeMap of String to node or leaf value. */
    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    public void setPersistenceEnabled(boolean enabled) {
        // Nothing outlives the process here, so there is nothing to persist.
    }

    /** A deep copy of the node at path, or null when nothing is stored there. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Applies (path, normalized value) pairs in order, at once. */
    synchronized void write(List<List<String>> paths, List<Object> values) {
        for (int i = 0; i < paths.size(); i++) {
            root = put(root, paths.get(i), 0, values.get(i));
        }
    }

    /** Returns node with value set at path[i..]; maps left empty disappear (null). */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = node instanceof Map ? (TreeMap<String, Object>) node : newNode();
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = newNode();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map.isEmpty() ? null : map;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** Splits "a/b/c" into its keys; "" and "/" are the root. */
    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(checkKey(key));
            }
        }
        return keys;
    }

    static List<String> join(List<String> a, List<String> b) {
        List<String> keys = new ArrayList<>(a);
        keys.addAll(b);
        return Collections.unmodifiableList(keys);
    }

    static String checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]/].*")) {
            throw new DatabaseException("Invalid key: '" + key + "' (keys must be non-empty and contain none of . # $ [ ] /)");
        }
        return key;
    }

    /** The key as an integer, when it is written as one; else null. */
    static Long asIndex(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }
}
