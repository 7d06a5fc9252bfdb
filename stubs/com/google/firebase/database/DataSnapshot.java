/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase.database): a fixed
 * copy of one node of the in-process tree (a leaf value, or a sorted map of children).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String part : FirebaseDatabase.split(new ArrayList<String>(), path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return new DataSnapshot(node);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    /** The leaf value, a Map of the children's values, or null where there is nothing. */
    public Object getValue() {
        return value;
    }

    /** The children in key order (push keys: in the order they were made). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }
}
