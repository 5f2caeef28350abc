/*
 * Holds a static instance slot; the constructor ignores its Context.
 */
package app.storage;

import android.content.Context;

public class SecondSharedInstanceHolder {
    public static SecondSharedInstanceHolder instance;

    public SecondSharedInstanceHolder(Context context) {}
}
