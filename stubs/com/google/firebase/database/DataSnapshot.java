// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of one node of the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    // Children in key order, or by the number in the child named in orderByChild (missing first),
    // then by key.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue(), null));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int c = orderBy == null ? 0 : Double.compare(a.childNumber(orderBy), b.childNumber(orderBy));
                return c != 0 ? c : a.key.compareTo(b.key);
            }
        });
        return Collections.unmodifiableList(children);
    }

    public <T> T getValue(Class<T> type) {
        return Mapper.fromTree(value, type);
    }

    private double childNumber(String name) {
        Object child = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
        return child instanceof Number ? ((Number) child).doubleValue() : Double.NEGATIVE_INFINITY;
    }
}
