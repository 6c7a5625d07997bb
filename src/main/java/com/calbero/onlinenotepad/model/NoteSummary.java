/*
 * Immutable value carrying a note's filename, title and last-modified timestamp in public final
 * fields.
 */
package com.calbero.onlinenotepad.model;

public class NoteSummary {
    public final String filename;
    public final String title;
    public final long lastModified;

    public NoteSummary(String filename, String title, long lastModified) {
        this.filename = filename;
        this.title = title;
        this.lastModified = lastModified;
    }
}
