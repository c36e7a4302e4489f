// Part of the Firebase Realtime Database stand-in (firebase-database is not served): the process's
// JSON tree kept in memory, its writes, its queries and its listeners. Events are posted to the main
// looper (never delivered inside the call that caused them) and carry a copy of the data as it was
// when the change was made; a listener hears again whenever the data it watches changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Repo {
    /** Firebase key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private Repo() {
    }

    /** A listener attached to a query, with the data it was last told about. */
    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    static List<String> parsePath(String path) {
        List<String> segments = new ArrayList<>();
        if (path != null) {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return segments;
    }

    static List<String> join(List<String> base, List<String> more) {
        List<String> path = new ArrayList<>(base);
        path.addAll(more);
        return Collections.unmodifiableList(path);
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Writes plain values at paths (null deletes), then tells the listeners whose data changed. */
    void write(Map<List<String>, Object> writes) {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
                root = setIn(root, write.getKey(), 0, toNode(write.getValue()));
            }
            for (Registration registration : new ArrayList<>(registrations)) {
                Object now = view(registration.query);
                if (!equal(now, registration.last)) {
                    dispatch(registration, registration.last, now);
                    registration.last = now;
                }
            }
        }
    }

    synchronized Object read(Query query) {
        return view(query);
    }

    synchronized void register(final Registration registration) {
        registration.last = view(registration.query);
        registrations.add(registration);
        dispatch(registration, null, registration.last);
    }

    synchronized void unregister(Query query, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.query.path.equals(query.path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private void dispatch(final Registration registration, Object before, final Object after) {
        final Query query = registration.query;
        if (registration.valueListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (registration.active) {
                        registration.valueListener.onDataChange(new DataSnapshot(query.getRef(), after));
                    }
                }
            });
            return;
        }
        // Unlike Firebase, no onChildMoved is posted here: when a child's order value changes
        // under an ordered query, only onChildChanged is heard, and no onCancelled is posted
        // either.
        final ChildEventListener listener = registration.childListener;
        Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
        Map<?, ?> now = after instanceof Map ? (Map<?, ?>) after : Collections.emptyMap();
        for (final Map.Entry<?, ?> entry : old.entrySet()) {
            if (!now.containsKey(entry.getKey())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (registration.active) {
                            listener.onChildRemoved(snapshot(query, (String) entry.getKey(), entry.getValue()));
                        }
                    }
                });
            }
        }
        String previous = null;
        for (final Map.Entry<?, ?> entry : now.entrySet()) {
            final String previousKey = previous;
            previous = (String) entry.getKey();
            if (!old.containsKey(entry.getKey())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (registration.active) {
                            listener.onChildAdded(snapshot(query, (String) entry.getKey(), entry.getValue()), previousKey);
                        }
                    }
                });
            } else if (!equal(old.get(entry.getKey()), entry.getValue())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (registration.active) {
                            listener.onChildChanged(snapshot(query, (String) entry.getKey(), entry.getValue()), previousKey);
                        }
                    }
                });
            }
        }
    }

    private static DataSnapshot snapshot(Query query, String key, Object node) {
        return new DataSnapshot(query.getRef().child(key), node);
    }

    /** A copy of what the query sees: the node at its path, or its matching children in order. */
    private Object view(Query query) {
        Object node = copy(getIn(root, query.path));
        if (!query.ordered) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> child = (Map.Entry<String, Object>) entry;
            if (!query.hasEqualTo || compareValues(index(child.getValue(), query), query.equalTo) == 0) {
                children.add(child);
            }
        }
        final Query q = query;
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = compareValues(index(a.getValue(), q), index(b.getValue(), q));
                return byValue != 0 ? byValue : KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    /** The value a child is ordered by: the node at orderByChild's path, or none (priority order). */
    private static Object index(Object child, Query query) {
        return query.orderByChild == null ? null : getIn(child, query.orderByChild);
    }

    /** Firebase value order: null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (Boolean.FALSE.equals(value)) return 1;
        if (Boolean.TRUE.equals(value)) return 2;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    static Object getIn(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setIn(Object current, List<String> path, int i, Object node) {
        if (i == path.size()) {
            return node;
        }
        TreeMap<String, Object> map = current instanceof TreeMap
                ? (TreeMap<String, Object>) current : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(i);
        Object child = setIn(map.get(key), path, i + 1, node);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A plain value as a tree node: maps (and lists, keyed "0", "1", ...) become sorted maps. */
    static Object toNode(Object value) {
        if (value instanceof Number) {
            return CustomClassMapper.normalizeNumber((Number) value);
        }
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object child = toNode(list.get(i));
                    if (child != null) {
                        map.put(String.valueOf(i), child);
                    }
                }
            } else {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    Object child = toNode(entry.getValue());
                    if (child != null) {
                        map.put((String) entry.getKey(), child);
                    }
                }
            }
            return map.isEmpty() ? null : map;
        }
        return value;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A node as getValue() gives it: maps whose keys are mostly 0..n as Lists, other maps as Maps. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean array = true;
        for (Object key : map.keySet()) {
            Integer index = intKey((String) key);
            if (index == null || index < 0) {
                array = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(Integer.parseInt((String) entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return result;
    }
}
