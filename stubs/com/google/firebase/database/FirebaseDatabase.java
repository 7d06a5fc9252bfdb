/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase), which
 * no registry here serves. One in-memory tree per process: a node is a String, Boolean, Long or
 * Double leaf, or a sorted map of child nodes (empty maps are dropped). Value listeners are called
 * on the Android main thread with the current value when added, and again whenever the value at
 * their path changes (a write at, above or below it), until removed. reset() empties the tree for
 * tests.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object LOCK = new Object();
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastPush;

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        Object last;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(new ArrayList<>(), path));
    }

    /** Empties the tree and drops every listener. */
    public static void reset() {
        synchronized (LOCK) {
            root = null;
            registrations.clear();
        }
    }

    static List<String> split(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) result.add(part);
        }
        return result;
    }

    /** A key that sorts after every key made before it in this process. */
    static String pushKey() {
        synchronized (LOCK) {
            lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
            StringBuilder key = new StringBuilder(Long.toString(lastPush, 36));
            while (key.length() < 12) key.insert(0, '0');
            return "-" + key;
        }
    }

    static void write(List<String> path, Object value) {
        Object node = toNode(value);
        synchronized (LOCK) {
            root = put(root, path, 0, node);
            for (Registration r : registrations) {
                if (related(r.path, path)) deliver(r, false);
            }
        }
    }

    static void listen(List<String> path, ValueEventListener listener) {
        synchronized (LOCK) {
            Registration r = new Registration(path, listener);
            registrations.add(r);
            deliver(r, true);
        }
    }

    static void unlisten(List<String> path, ValueEventListener listener) {
        synchronized (LOCK) {
            registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
        }
    }

    private static void deliver(final Registration r, boolean always) {
        Object value = copy(get(root, r.path));
        if (!always && Objects.equals(value, r.last)) return;
        r.last = value;
        final DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (!registrations.contains(r)) return; // removed since
                }
                r.listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Sets the node at path[i..] below node to value; returns the new node (null if empty). */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }
}
