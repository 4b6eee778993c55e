// Stand-in for the Firebase Realtime Database client (not served by a registry): a path with an order, bounds
// and a limit over the in-process tree of FirebaseDatabase. Listeners are called on the main looper after the
// call that adds them returns, and again after each write that changes what they see.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    private static final Object NONE = new Object();
    private static final List<Registration> registrations = new ArrayList<>();

    final String path;
    private String orderBy;
    private Object start = NONE, end = NONE;
    private int limitLast;

    Query(String path) {
        this.path = path;
    }

    public Query orderByChild(String childPath) {
        // An order that is already set is replaced here, while Firebase throws when a second order
        // is given.
        Query query = copy();
        query.orderBy = childPath;
        return query;
    }

    public Query equalTo(String value) {
        // Bounds that are already set are overwritten here, while Firebase throws when equalTo
        // follows startAt, endAt or another equalTo.
        return bounds(value, value);
    }

    public Query equalTo(boolean value) {
        return bounds(value, value);
    }

    public Query endAt(String value) {
        return bounds(start, value);
    }

    public Query limitToLast(int limit) {
        // A zero or negative limit is accepted here, and zero means no limit, while Firebase
        // throws IllegalArgumentException for any limit that is not positive and for a second
        // limit.
        Query query = copy();
        query.limitLast = limit;
        return query;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(key(), result())));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(listener);
        return listener;
    }

    /** Removes the listener wherever it was added, whatever query object is used for it. */
    public void removeEventListener(ValueEventListener listener) {
        unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        unregister(listener);
    }

    String key() {
        String[] segments = FirebaseDatabase.segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    private Query copy() {
        Query query = new Query(path);
        query.orderBy = orderBy;
        query.start = start;
        query.end = end;
        query.limitLast = limitLast;
        return query;
    }

    private Query bounds(Object start, Object end) {
        Query query = copy();
        query.start = start;
        query.end = end;
        return query;
    }

    /** The value at the path, or for a query the matching children in the query's order (null when none). */
    @SuppressWarnings("unchecked")
    private Object result() {
        Object value = FirebaseDatabase.read(path);
        if (orderBy == null && start == NONE && end == NONE && limitLast == 0) {
            return value;
        }
        if (!(value instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        Collections.sort(children, (a, b) -> {
            int order = compareValues(orderValue(a), orderValue(b));
            return order != 0 ? order : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        LinkedHashMap<String, Object> matches = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            Object orderValue = orderValue(child);
            if ((start == NONE || compareValues(orderValue, start) >= 0) && (end == NONE || compareValues(orderValue, end) <= 0)) {
                matches.put(child.getKey(), child.getValue());
            }
        }
        Iterator<String> keys = matches.keySet().iterator();
        for (int drop = limitLast > 0 ? matches.size() - limitLast : 0; drop > 0; drop--) {
            keys.next();
            keys.remove();
        }
        return matches.isEmpty() ? null : matches;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return orderBy == null ? null : FirebaseDatabase.childOf(child.getValue(), orderBy);
    }

    /** Firebase's value order: null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0) {
            return order;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }

    private void register(Object listener) {
        final Registration registration = new Registration(this, listener);
        synchronized (registrations) {
            registrations.add(registration);
        }
        FirebaseDatabase.post(registration::update);
    }

    /** Stand-in only, for tests: forgets every listener, as a new process would. */
    public static void removeAllListeners() {
        synchronized (registrations) {
            registrations.clear();
        }
    }

    private static void unregister(Object listener) {
        synchronized (registrations) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration registration = it.next();
                if (registration.listener == listener) {
                    registration.removed = true;
                    it.remove();
                }
            }
        }
    }

    /** Runs on the main looper after every write. */
    static void dispatch() {
        List<Registration> current;
        synchronized (registrations) {
            current = new ArrayList<>(registrations);
        }
        for (Registration registration : current) {
            if (registration.started) {
                registration.update();
            }
        }
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        Object last;
        boolean started, removed;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void update() {
            if (removed) {
                return;
            }
            Object now = query.result();
            if (started && Objects.equals(now, last)) {
                return;
            }
            Object before = last;
            started = true;
            last = now;
            if (listener instanceof ValueEventListener) {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.key(), now));
                return;
            }
            ChildEventListener childListener = (ChildEventListener) listener;
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
            Map<?, ?> children = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
            for (Map.Entry<?, ?> child : old.entrySet()) {
                if (!removed && !children.containsKey(child.getKey())) {
                    childListener.onChildRemoved(new DataSnapshot((String) child.getKey(), child.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> child : children.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot((String) child.getKey(), child.getValue());
                if (removed) {
                    return;
                }
                if (!old.containsKey(child.getKey())) {
                    childListener.onChildAdded(snapshot, previous);
                } else if (!Objects.equals(old.get(child.getKey()), child.getValue())) {
                    childListener.onChildChanged(snapshot, previous);
                }
                previous = (String) child.getKey();
            }
        }
    }
}
