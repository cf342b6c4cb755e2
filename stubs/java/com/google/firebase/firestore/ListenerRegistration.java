/*
 * Stand-in for com.google.firebase:firebase-firestore, which is not served here: a small document store
 * inside the process with only the members the app calls. Documents are kept as field maps of the objects
 * written, queries filter for real, and snapshot listeners hear every change on the main thread.
 */
package com.google.firebase.firestore;

/** A snapshot listener's registration. */
public interface ListenerRegistration {

    /** The listener hears nothing more, not even a snapshot already on its way. */
    void remove();
}
