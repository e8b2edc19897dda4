// Stand-in for the Firebase Realtime Database client (firebase-database), which is not served here:
// the callback that receives a snapshot of a path, on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
