/*
 * Stand-in for com.google.firebase:firebase-firestore, which is not served here: a small document store
 * inside the process with only the members the app calls. Documents are kept as field maps of the objects
 * written, queries filter for real, and snapshot listeners hear every change on the main thread.
 */
package com.google.firebase.firestore;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Documents of one collection whose fields equal the given values, at most limit of them. */
public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    // field -> stored value it must equal
    private final List<Map.Entry<String, Object>> filters;
    // -1: no limit
    final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, List<Map.Entry<String, Object>> filters, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Map.Entry<String, Object>> more = new ArrayList<>(filters);
        more.add(new AbstractMap.SimpleImmutableEntry<>(field, FieldMapper.toStored(value)));
        return new Query(firestore, collectionPath, Collections.unmodifiableList(more), limit);
    }

    public Query limit(long limit) {
        return new Query(firestore, collectionPath, filters, limit);
    }

    /**
     * The listener hears the matching documents now and again after every change that touches them,
     * until the registration is removed.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    /** Whether a document with these stored fields passes the filters (false for no document). */
    boolean matches(Map<String, Object> fields) {
        if (fields == null) return false;
        for (Map.Entry<String, Object> filter : filters) {
            if (!fields.containsKey(filter.getKey()) || !Objects.equals(fields.get(filter.getKey()), filter.getValue())) {
                return false;
            }
        }
        return true;
    }
}
