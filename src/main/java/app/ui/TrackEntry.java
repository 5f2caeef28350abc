/*
 * A plain holder for one selectable track: its index, the TrackGroupArray it comes from, its index
 * within that group, a display label, and a state that starts at 0.
 */
package app.ui;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class TrackEntry {
    public int index;
    public TrackGroupArray trackGroup;

    public int trackIndex;

    public String label;

    public int state;

    public TrackEntry(int index, TrackGroupArray trackGroup, int trackIndex, String label) {
        this.index = index;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.label = label;
        this.state = 0;
    }
}
