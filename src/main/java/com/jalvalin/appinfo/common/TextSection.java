package com.jalvalin.appinfo.common;

/**
 * A range of a text, start inclusive and end exclusive.
 */
public class TextSection {
    public final int start;
    public final int end;

    /**
     * For example, (2, 5) covers characters 2, 3 and 4, a length of 3.
     */
    public TextSection(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
