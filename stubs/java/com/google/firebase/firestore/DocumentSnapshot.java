/*
 * Stand-in for com.google.firebase:firebase-firestore, which is not served here: a small document store
 * inside the process with only the members the app calls. Documents are kept as field maps of the objects
 * written, queries filter for real, and snapshot listeners hear every change on the main thread.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> fields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    /** A new valueType object with the stored fields set on it (null when the document does not exist). */
    public <T> T toObject(Class<T> valueType) {
        return fields == null ? null : FieldMapper.toObject(fields, valueType);
    }
}
