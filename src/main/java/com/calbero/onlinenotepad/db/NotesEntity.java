/*
 * Room row of the notes table: public fields that Room maps by name, a no-argument constructor
 * that Room builds rows with, and an all-field constructor for app code.
 */
package com.calbero.onlinenotepad.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One note. The filename is its key: a UUID, an imported name or a legacy file's digits, and the
 * server knows it as the note's uuid.
 */
@Entity(tableName = "notes")
public class NotesEntity {
    /**
     * Starts as an empty string so the non-null primary key holds before Room or the constructor
     * sets it.
     */
    @PrimaryKey
    @NonNull
    public String filename = "";
    public String title;
    public String content;
    public long lastModified;
    public boolean isSynced;

    public NotesEntity() {
    }

    /**
     * Ignored by Room so that Room has only the no-argument constructor to build rows from.
     */
    @Ignore
    public NotesEntity(String title, String content, long lastModified, boolean isSynced, @NonNull String filename) {
        this.title = title;
        this.content = content;
        this.lastModified = lastModified;
        this.isSynced = isSynced;
        this.filename = filename;
    }

    @NonNull
    public String getFilename() { return filename; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }
    public boolean isSynced() { return isSynced; }
    public void setSynced(boolean synced) { this.isSynced = synced; }
}
