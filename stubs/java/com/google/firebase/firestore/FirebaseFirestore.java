/*
 * Stand-in for com.google.firebase:firebase-firestore, which is not served here: a small document store
 * inside the process with only the members the app calls. Documents are kept as field maps of the objects
 * written, queries filter for real, and snapshot listeners hear every change on the main thread.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/** The one store of the process. Documents of a collection are listed in ascending id order. */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int ID_LENGTH = 20;

    private final Random random = new Random();
    // collection path -> document id -> stored fields; a stored map is never changed, a write puts a new one
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized String newId(String collectionPath) {
        String id;
        do {
            StringBuilder builder = new StringBuilder(ID_LENGTH);
            for (int i = 0; i < ID_LENGTH; i++) builder.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            id = builder.toString();
        } while (documents(collectionPath).containsKey(id));
        return id;
    }

    synchronized Map<String, Object> get(String collectionPath, String id) {
        return documents(collectionPath).get(id);
    }

    /** Stores a document and tells the listeners whose query it matched before or matches now. */
    synchronized void put(String collectionPath, String id, Map<String, Object> fields) {
        Map<String, Object> before = documents(collectionPath).put(id, fields);
        for (Listener listener : listeners) {
            Query query = listener.query;
            if (query.collectionPath.equals(collectionPath) && (query.matches(before) || query.matches(fields))) {
                deliver(listener);
            }
        }
    }

    /** Registers a listener; it hears the query's current documents first, and nothing once removed. */
    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> eventListener) {
        Listener listener = new Listener(query, eventListener);
        listeners.add(listener);
        deliver(listener);
        return () -> {
            synchronized (this) {
                listeners.remove(listener);
            }
        };
    }

    /** Posts the query's documents as they are now to the listener, on the main thread. */
    private void deliver(Listener listener) {
        Query query = listener.query;
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : documents(query.collectionPath).entrySet()) {
            if (query.limit >= 0 && found.size() >= query.limit) break;
            if (query.matches(document.getValue())) found.add(new DocumentSnapshot(document.getKey(), document.getValue()));
        }
        QuerySnapshot snapshot = new QuerySnapshot(found);
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!listeners.contains(listener)) return;
            }
            listener.eventListener.onEvent(snapshot, null);
        });
    }

    private TreeMap<String, Map<String, Object>> documents(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, path -> new TreeMap<>());
    }

    private static final class Listener {
        final Query query;
        final EventListener<QuerySnapshot> eventListener;

        Listener(Query query, EventListener<QuerySnapshot> eventListener) {
            this.query = query;
            this.eventListener = eventListener;
        }
    }
}
