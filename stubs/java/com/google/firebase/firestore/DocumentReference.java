/*
 * Stand-in for com.google.firebase:firebase-firestore, which is not served here: a small document store
 * inside the process with only the members the app calls. Documents are kept as field maps of the objects
 * written, queries filter for real, and snapshot listeners hear every change on the main thread.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /** Sets one field of the existing document to a value or to what a FieldValue makes of it. */
    public Task<Void> update(String field, Object value) {
        synchronized (firestore) {
            Map<String, Object> current = firestore.get(collectionPath, id);
            if (current == null) {
                return Tasks.forException(new FirebaseFirestoreException("No document to update: " + collectionPath + "/" + id));
            }
            Map<String, Object> fields = new LinkedHashMap<>(current);
            fields.put(field, value instanceof FieldValue ? ((FieldValue) value).applyTo(current.get(field)) : FieldMapper.toStored(value));
            firestore.put(collectionPath, id, Collections.unmodifiableMap(fields));
        }
        return Tasks.forResult(null);
    }
}
