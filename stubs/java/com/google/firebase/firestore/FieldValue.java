/*
 * Stand-in for com.google.firebase:firebase-firestore, which is not served here: a small document store
 * inside the process with only the members the app calls. Documents are kept as field maps of the objects
 * written, queries filter for real, and snapshot listeners hear every change on the main thread.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A change to a stored field, given to DocumentReference.update in place of a value. */
public abstract class FieldValue {
    FieldValue() {
    }

    /** Appends to the array field each element that is not in it yet (compared as stored values). */
    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue() {
            @Override
            Object applyTo(Object current) {
                List<Object> list = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
                for (Object element : elements) {
                    Object stored = FieldMapper.toStored(element);
                    if (!list.contains(stored)) list.add(stored);
                }
                return Collections.unmodifiableList(list);
            }
        };
    }

    /** The field's new stored value, given its current one (null when absent). */
    abstract Object applyTo(Object current);
}
