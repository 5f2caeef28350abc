// Stands in for the Firebase Realtime Database client (com.google.firebase.database), which the registry does not serve:
// the database is a local JSON tree, read from the file named by the system property "firebase.database.file".
package com.google.firebase.database;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseDatabase {

    private static final String TAG = "FirebaseDatabase";
    private static final String FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    /**
     * Needs no FirebaseApp, unlike Firebase, which throws while the default app is uninitialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // the whole tree as it is in the file now; an empty tree when no file is named, it is missing or it is not JSON
    Object readTree() {
        String fileName = System.getProperty(FILE_PROPERTY);
        if (fileName == null || !new File(fileName).isFile()) {
            return new JSONObject();
        }
        try (InputStream in = new FileInputStream(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONTokener(out.toString("UTF-8")).nextValue();
        } catch (IOException | JSONException e) {
            Log.w(TAG, "cannot read " + fileName, e);
            return new JSONObject();
        }
    }
}
