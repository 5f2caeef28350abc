// Stands in for libVLC 3.5.1's Media (org.videolan.libvlc); the real AAR's native code cannot load on the JVM:
// a media source given by its URI.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {

    private final Uri mUri;

    public Media(ILibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    // there is no native media to free; a player that was given this media keeps using it
    public void release() {
    }
}
