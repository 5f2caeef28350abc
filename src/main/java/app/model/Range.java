/*
 * Holds a pair of start and end integers; both are public and mutable.
 */
package app.model;

public class Range {

    public int start;
    public int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
