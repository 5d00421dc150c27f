/*
 * Keeps documents as maps in FirebaseFirestore's in-memory store; every returned Task is already
 * complete, unlike Cloud Firestore's asynchronous ones.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore (firebase-firestore is not served): one document of the in-memory
 * store in FirebaseFirestore. get reads a copy of it, set replaces it, update changes the given
 * fields of a document that exists and fails otherwise.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    private Map<String, Map<String, Object>> documents() {
        Map<String, Map<String, Object>> documents = firestore.collections.get(collection);
        if (documents == null) {
            documents = new HashMap<>();
            firestore.collections.put(collection, documents);
        }
        return documents;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> data = documents().get(id);
            return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
        }
    }

    public Task<Void> set(Object data) {
        synchronized (firestore) {
            documents().put(id, new HashMap<>((Map<String, Object>) data));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        synchronized (firestore) {
            Map<String, Object> data = documents().get(id);
            if (data == null) {
                return Tasks.forException(new IllegalStateException("No document to update: " + collection + "/" + id));
            }
            data.put(field, value);
            // An unpaired last argument is ignored here; Cloud Firestore throws
            // IllegalArgumentException.
            for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
                data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
            }
        }
        return Tasks.forResult(null);
    }
}
