// Stand-in for a Firebase Realtime Database reference: a path in the in-memory FirebaseDatabase;
// push() makes a new child with a unique, ordered key and setValue stores a value at the path.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference push() {
        return new DatabaseReference(database, String.format("%s/-%08d", path, database.pushed.incrementAndGet()));
    }

    public void setValue(Object value) {
        database.values.put(path, value);
    }
}
