/*
 * Immutable entry for a note list, holding a display title, a date string and a last-modified
 * timestamp, plus four comparators that sort entries by title or by timestamp in either direction.
 */
package com.calbero.onlinenotepad.model;

import java.util.Comparator;

public class NoteListItem {
    private final String title;
    private final String date;
    private final long lastModified;

    public NoteListItem(String title, String date, long lastModified) {
        this.title = title;
        this.date = date;
        this.lastModified = lastModified;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * Compares titles ignoring case. A null title throws NullPointerException.
     */
    public static final Comparator<NoteListItem> NoteComparatorTitle = (o1, o2) -> o1.getTitle().compareToIgnoreCase(o2.getTitle());
    /**
     * Reverse of the case-insensitive title order, so "zeta" sorts before "Alpha"; a null title
     * still throws.
     */
    public static final Comparator<NoteListItem> NoteComparatorTitleReversed = NoteComparatorTitle.reversed();
    /**
     * The arguments are swapped, so this sorts newest first: lastModified 200 comes before 100.
     * The reversed form below gives oldest first.
     */
    public static final Comparator<NoteListItem> NoteComparatorDate = (o1, o2) -> Long.compare(o2.getLastModified(), o1.getLastModified());
    public static final Comparator<NoteListItem> NoteComparatorDateReversed = NoteComparatorDate.reversed();
}
