// Stands in for the Firebase Realtime Database client (com.google.firebase.database), which the registry does not serve:
// the listener that receives the value of a database location.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
