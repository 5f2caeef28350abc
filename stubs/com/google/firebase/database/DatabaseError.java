// Stands in for the Firebase Realtime Database client (com.google.firebase.database), which the registry does not serve:
// the error type of ValueEventListener.onCancelled (the local database never cancels a listener).
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
