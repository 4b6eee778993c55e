// Stand-in for the Firebase Realtime Database client (not served by a registry): value listener of the
// in-process database, see FirebaseDatabase.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
