/*
 * Holds a static instance slot; the constructor ignores its Context.
 */
package app.storage;

import android.content.Context;

public class SharedInstanceHolder {
    public static SharedInstanceHolder instance;

    public SharedInstanceHolder(Context context) {}
}
