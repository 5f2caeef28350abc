// Stands in for libVLC 3.5.1's IMedia (org.videolan.libvlc.interfaces); the real AAR's native code cannot load on the JVM:
// a media source, and the description of its video track.
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {

    Uri getUri();

    class VideoTrack {

        /**
         * libVLC's other orientations, such as TopRight, are missing here.
         */
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int BottomRight = 3;
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }

        public final int height;
        public final int width;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        public VideoTrack(int width, int height, int sarNum, int sarDen, int orientation) {
            this.height = height;
            this.width = width;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }
}
