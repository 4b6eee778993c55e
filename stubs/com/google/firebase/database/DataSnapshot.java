// Stand-in for the Firebase Realtime Database client (not served by a registry): an unchanging value of the
// in-process tree. Children come in key order, or in the query's order for a query result.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** Maps (as new HashMaps), String, Long, Double or Boolean; null when nothing is there. */
    public Object getValue() {
        // Array-like maps (keys 0, 1, 2 and so on) stay HashMaps here, unlike Firebase, which
        // hands them back as a List.
        return Mapper.convert(value, Object.class);
    }

    /** Maps the value onto the class as Firebase does (beans by setters or fields, numbers converted). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.convert(value, valueType);
    }

    public DataSnapshot child(String path) {
        String[] segments = FirebaseDatabase.segments(path);
        return new DataSnapshot(segments[segments.length - 1], FirebaseDatabase.childOf(value, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
