// Stands in for the Firebase Realtime Database client (com.google.firebase.database), which the registry does not serve:
// an immutable copy of the data at one location of the database tree.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSnapshot {

    // a JSONObject for an inner node, a String, Number or Boolean for a leaf, null where there is no data
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return new DataSnapshot(node);
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == String.class && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            return valueType.cast(String.valueOf(value));
        }
        return valueType.cast(value);
    }
}
