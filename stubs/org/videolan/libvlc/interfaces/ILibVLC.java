// Stands in for libVLC 3.5.1's ILibVLC (org.videolan.libvlc.interfaces); the real AAR's native code cannot load on the JVM:
// the library instance that media and players are made with.
package org.videolan.libvlc.interfaces;

import android.content.Context;

public interface ILibVLC {

    Context getAppContext();
}
