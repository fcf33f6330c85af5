// Stand-in for Firebase Realtime Database: an in-process JSON tree shared by the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    static FirebaseDatabase instance;

    // The tree is never changed in place: a write rebuilds the maps along its path, so a snapshot
    // keeps the node as it was. Nodes are unmodifiable maps; leaves are String, Long, Double, Boolean.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime, pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Query.append(Collections.<String>emptyList(), path));
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    // Applies the write at once and tells, on the main thread, every listener at, under or above it.
    void write(List<String> path, Object value) {
        List<Registration> affected = new ArrayList<>();
        synchronized (this) {
            root = put(root, path, 0, value);
            for (Registration r : registrations) {
                int n = Math.min(r.query.path.size(), path.size());
                if (r.query.path.subList(0, n).equals(path.subList(0, n))) {
                    affected.add(r);
                }
            }
        }
        for (Registration r : affected) {
            post(r);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        // Like Firebase, a node left without children no longer exists.
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    // The time in ms, then a counter, both zero-padded: unique, and later keys sort after earlier ones.
    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime);
        return String.format(Locale.ROOT, "%015d%010d", lastPushTime, pushCount++);
    }

    void addListener(Query query, ValueEventListener listener) {
        Registration r = new Registration(query, listener);
        synchronized (this) {
            registrations.add(r);
        }
        post(r);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(query.path) && Objects.equals(r.query.orderBy, query.orderBy)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void post(final Registration r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(r);
            }
        });
    }

    // Runs on the main thread. The first call always reports; later ones only when the value changed.
    private void deliver(Registration r) {
        Object value = read(r.query.path);
        if (!r.active || (r.delivered && Objects.equals(value, r.last))) {
            return;
        }
        r.delivered = true;
        r.last = value;
        List<String> path = r.query.path;
        r.listener.onDataChange(new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value, r.query.orderBy));
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
