/*
 * Room queries over the notes table, looked up by filename. Each read comes both as LiveData,
 * which Room refreshes when the table changes, and as a blocking call that must run off the main
 * thread.
 */
package com.calbero.onlinenotepad.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.calbero.onlinenotepad.model.NoteSummary;

import java.util.List;

@Dao
public interface NotesDao {
    /**
     * REPLACE makes inserting an existing filename overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(NotesEntity note);

    @Update
    void update(NotesEntity note);

    @Delete
    void delete(NotesEntity note);

    @Query("SELECT * FROM notes WHERE filename = :filename")
    NotesEntity getNoteByFilename(String filename);

    @Query("SELECT * FROM notes WHERE filename = :filename")
    LiveData<NotesEntity> getNoteByFilenameLive(String filename);

    @Query("SELECT filename, title, lastModified FROM notes")
    LiveData<List<NoteSummary>> getNoteSummaries();

    @Query("SELECT filename, title, lastModified FROM notes")
    List<NoteSummary> getNoteSummariesSync();

    @Query("SELECT * FROM notes")
    List<NotesEntity> getAllNotesSync();
}
