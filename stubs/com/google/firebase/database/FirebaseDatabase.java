// Stand-in for the Firebase Realtime Database: one instance per process that keeps the values set
// through its references in memory, by path ("devices/-00000001"); getValues() reads them back.
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Object> values = Collections.synchronizedMap(new LinkedHashMap<>());
    final AtomicInteger pushed = new AtomicInteger();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
