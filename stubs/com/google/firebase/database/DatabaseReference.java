// Stands in for the Firebase Realtime Database client (com.google.firebase.database), which the registry does not serve:
// a location in the database tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    // like Firebase on attach, the listener gets the current value of this location on the main thread
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        // Read once: unlike Firebase, later changes in the file never reach the listener.
        final DataSnapshot snapshot = new DataSnapshot(database.readTree()).child(path);
        mainThread.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        }, listener, SystemClock.uptimeMillis());
        return listener;
    }

    // detaches the listener: a value not yet delivered to it is dropped
    public void removeEventListener(ValueEventListener listener) {
        mainThread.removeCallbacksAndMessages(listener);
    }
}
