// Stand-in for Firebase Realtime Database (no server here): a path in the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private static long lastPushTime;
    private static long pushCount;

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    // Each name is one path segment; it may hold spaces and parentheses.
    public DatabaseReference child(String pathString) {
        // Slashes are not split and keys holding . # $ [ ] are not refused, unlike Firebase.
        List<String> childPath = new ArrayList<>(path);
        childPath.add(pathString);
        return new DatabaseReference(childPath);
    }

    // A new child whose key sorts after every earlier push key: 13-digit time, then 8-digit count.
    public DatabaseReference push() {
        // Keys are 21 digits here, unlike Firebase push keys of 20 characters; both sort by
        // creation.
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        return child(String.format(Locale.ROOT, "%013d%08d", lastPushTime, pushCount++));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // A null value removes that child; map values become branches.
    public void updateChildren(Map<String, Object> update) {
        // Returns nothing, unlike Firebase, whose updateChildren and removeValue give back a Task.
        TreeMap<String, Object> node = FirebaseDatabase.getInstance().root;
        for (String key : path) {
            Object next = node.get(key);
            if (!(next instanceof TreeMap)) {
                next = new TreeMap<String, Object>();
                node.put(key, next);
            }
            node = cast(next);
        }
        // Each key is one child name here; Firebase treats slashed keys as deeper paths.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            if (entry.getValue() == null) {
                node.remove(entry.getKey());
            } else {
                node.put(entry.getKey(), copy(entry.getValue()));
            }
        }
        changed();
    }

    public void removeValue() {
        TreeMap<String, Object> root = FirebaseDatabase.getInstance().root;
        if (path.isEmpty()) {
            root.clear();
        } else {
            Object parent = read(path.subList(0, path.size() - 1));
            if (parent instanceof TreeMap) {
                cast(parent).remove(getKey());
            }
        }
        changed();
    }

    // One onDataChange later, with the data at this path as it is then.
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        post(() -> listener.onDataChange(new DataSnapshot(this, copy(read(path)))));
    }

    // onChildAdded for each existing child in key order, later; then one event per changed child.
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Watch watch = new Watch(this, listener, children());
        FirebaseDatabase.getInstance().watches.add(watch);
        String previous = null;
        for (Map.Entry<String, Object> entry : watch.known.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(child(entry.getKey()), entry.getValue());
            String previousKey = previous;
            post(() -> listener.onChildAdded(snapshot, previousKey));
            previous = entry.getKey();
        }
        return listener;
    }

    // No more events reach this listener.
    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().watches.removeIf(watch -> watch.listener == listener);
    }

    // A copy of the direct children of this path (empty when it is missing or a leaf).
    private TreeMap<String, Object> children() {
        Object value = copy(read(path));
        return value instanceof TreeMap ? cast(value) : new TreeMap<>();
    }

    // After a write: drop empty branches, then tell each watcher how its children changed.
    private static void changed() {
        prune(FirebaseDatabase.getInstance().root);
        for (Watch watch : FirebaseDatabase.getInstance().watches) {
            TreeMap<String, Object> now = watch.ref.children();
            for (Map.Entry<String, Object> entry : watch.known.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(watch.ref.child(entry.getKey()), entry.getValue());
                    post(() -> watch.listener.onChildRemoved(snapshot));
                }
            }
            for (Map.Entry<String, Object> entry : now.entrySet()) {
                Object before = watch.known.get(entry.getKey());
                if (entry.getValue().equals(before)) {
                    continue;
                }
                DataSnapshot snapshot = new DataSnapshot(watch.ref.child(entry.getKey()), entry.getValue());
                String previousKey = now.lowerKey(entry.getKey());
                if (before == null) {
                    post(() -> watch.listener.onChildAdded(snapshot, previousKey));
                } else {
                    post(() -> watch.listener.onChildChanged(snapshot, previousKey));
                }
            }
            watch.known = now;
        }
    }

    private static void prune(TreeMap<String, Object> node) {
        node.values().removeIf(value -> {
            if (value instanceof TreeMap) {
                prune(cast(value));
                return cast(value).isEmpty();
            }
            return false;
        });
    }

    // The stored value at a path (not a copy), or null when missing; an empty root counts as missing.
    private static Object read(List<String> path) {
        Object node = FirebaseDatabase.getInstance().root;
        for (String key : path) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = cast(node).get(key);
        }
        return node instanceof TreeMap && cast(node).isEmpty() ? null : node;
    }

    // Deep copy: maps become TreeMaps (null values dropped), leaves are kept as they are.
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey().toString(), copy(entry.getValue()));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> cast(Object branch) {
        return (TreeMap<String, Object>) branch;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static class Watch {
        final DatabaseReference ref;
        final ChildEventListener listener;
        TreeMap<String, Object> known;

        Watch(DatabaseReference ref, ChildEventListener listener, TreeMap<String, Object> known) {
            this.ref = ref;
            this.listener = listener;
            this.known = known;
        }
    }
}
