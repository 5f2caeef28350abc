package app.ui;

public class TrackEntry {
    public int index;
    public c.d.a.a.e1.d0 trackGroup;

    public int trackIndex;

    public String label;

    public int state;

    public TrackEntry(int index, c.d.a.a.e1.d0 trackGroup, int trackIndex, String label) {
        this.index = index;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.label = label;
        this.state = 0;
    }
}
