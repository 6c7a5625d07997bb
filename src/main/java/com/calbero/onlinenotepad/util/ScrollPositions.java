package com.calbero.onlinenotepad.util;

/**
 * The note list's scroll position, kept while the list is replaced by another screen.
 */
public class ScrollPositions {
    private static final ScrollPositions INSTANCE = new ScrollPositions();
    private int position = 0;

    public static ScrollPositions getInstance() {
        return INSTANCE;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
