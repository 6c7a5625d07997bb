/*
 * Writes a note to the database on the executor, either updating an existing row or inserting a
 * new one, and reports the filename used through SaveNoteCallback. A cloud sync is requested from
 * the calling thread as soon as the write is queued, without waiting for it to finish.
 */
package com.calbero.onlinenotepad.util;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.calbero.onlinenotepad.Config;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class NoteSaveUtils {

    /**
     * Both methods are called on the executor thread, not the main thread.
     */
    public interface SaveNoteCallback {
        void onSuccess(String finalFilename);
        void onError(Exception e);
    }

    public static void saveNote(AppDatabase db, ExecutorService executor, String filename, String contents, String title, boolean isSavedNote, SaveNoteCallback callback, Context context) {
        executor.execute(() -> {
            String finalFilename = filename;
            try {
                Log.d("NoteSaveUtils", "Attempting to save note: filename=" + filename + ", content length=" + contents.length());
                NotesEntity existingNote = db.notesDao().getNoteByFilename(filename);
                // An unsaved note whose filename is already in use gets a random UUID name
                // instead, so the insert below creates a new row.
                if (existingNote != null && !isSavedNote) {
                    finalFilename = UUID.randomUUID().toString();
                    Log.w("NoteSaveUtils", "Filename conflict detected, changing filename from " + filename + " to " + finalFilename);
                }

                String finalTitle = title != null ? title.trim() : "";
                if (finalTitle.isEmpty()) {
                    // A blank title falls back to the first TITLE_LIMIT characters of the whole
                    // content, not just its first line.
                    finalTitle = contents.length() > Config.TITLE_LIMIT ? contents.substring(0, Config.TITLE_LIMIT) : contents;
                }
                finalTitle = Html.fromHtml(finalTitle, Html.FROM_HTML_MODE_LEGACY).toString();
                // This second cut is what limits an explicit title, which is not shortened before
                // decoding.
                if (finalTitle.length() > Config.TITLE_LIMIT) {
                    finalTitle = finalTitle.substring(0, Config.TITLE_LIMIT);
                }

                long newLastModified = System.currentTimeMillis();
                // When isSavedNote is true but no row exists, the note is inserted under the
                // original filename.
                if (isSavedNote && existingNote != null) {
                    // Moves lastModified forward into a later second when a note is saved twice
                    // within one second. For example, with a stored 5500 and a current 5900, both
                    // fall in second 5, so the new value is 6500.
                    if (newLastModified / 1000 == existingNote.getLastModified() / 1000) {
                        newLastModified = existingNote.getLastModified() + 1000;
                    }
                    existingNote.title = finalTitle;
                    existingNote.content = contents;
                    existingNote.lastModified = newLastModified;
                    existingNote.isSynced = false;
                    db.notesDao().update(existingNote);
                    Log.d("NoteSaveUtils", "Note updated: filename=" + finalFilename);
                } else {
                    NotesEntity note = new NotesEntity();
                    note.filename = finalFilename;
                    note.title = finalTitle;
                    note.content = contents;
                    note.lastModified = newLastModified;
                    note.isSynced = false;
                    db.notesDao().insert(note);
                    Log.d("NoteSaveUtils", "Note inserted: filename=" + finalFilename);
                }

                // Runs on the executor thread, so the callback has to move to the main thread
                // before touching views.
                callback.onSuccess(finalFilename);
            } catch (Exception e) {
                Log.e("NoteSaveUtils", "Error saving note: filename=" + filename, e);
                callback.onError(e);
            }
        });
        CloudFunctions.sync(context);
    }
}
