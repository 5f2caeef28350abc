// Stands in for libVLC 3.5.1's LibVLC (org.videolan.libvlc); the real AAR's native code cannot load on the JVM:
// keeps the context and the HTTP user agent that its media players open sources with.
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.List;

public class LibVLC implements ILibVLC {

    private final Context mAppContext;
    private String mHttpUserAgent;

    // the command-line options tune the native engine, which the stand-in does not have
    public LibVLC(Context context, List<String> options) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Context getAppContext() {
        return mAppContext;
    }

    // name is the application name, http the User-Agent sent with HTTP requests
    public void setUserAgent(String name, String http) {
        mHttpUserAgent = http;
    }

    // there is no native instance to free
    public void release() {
    }

    String getHttpUserAgent() {
        return mHttpUserAgent;
    }
}
