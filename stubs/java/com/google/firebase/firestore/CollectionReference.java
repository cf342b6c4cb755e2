/*
 * Stand-in for com.google.firebase:firebase-firestore, which is not served here: a small document store
 * inside the process with only the members the app calls. Documents are kept as field maps of the objects
 * written, queries filter for real, and snapshot listeners hear every change on the main thread.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, Collections.emptyList(), -1);
    }

    /** Stores the object's fields as a new document with a generated id. */
    public Task<DocumentReference> add(Object data) {
        String id = firestore.newId(collectionPath);
        firestore.put(collectionPath, id, FieldMapper.toStoredFields(data));
        return Tasks.forResult(new DocumentReference(firestore, collectionPath, id));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath, documentPath);
    }
}
