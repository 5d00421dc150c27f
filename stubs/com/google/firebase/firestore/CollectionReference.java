package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore (firebase-firestore is not served): a named collection of the
 * in-memory store in FirebaseFirestore.
 */
public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }
}
