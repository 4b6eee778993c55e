// Stand-in for the Firebase Realtime Database client (not served by a registry): a path in the in-process
// tree of FirebaseDatabase. Writes take effect at once; listeners hear of them on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(path + "/" + childPath);
    }

    /** A child with a new unique key; keys sort in creation order. Nothing is written. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return key();
    }

    /** Beans (public getters and fields, nulls left out), strings, numbers, booleans, maps, lists; null removes. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        // The task is already complete here, while Firebase completes it only once the server
        // confirms the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
