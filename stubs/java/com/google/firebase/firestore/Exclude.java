/*
 * Stand-in for com.google.firebase:firebase-firestore, which is not served here: a small document store
 * inside the process with only the members the app calls. Documents are kept as field maps of the objects
 * written, queries filter for real, and snapshot listeners hear every change on the main thread.
 */
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Keeps a field or getter out of the stored fields (transient fields are kept out too). */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
