/*
 * Deletes selected notes on the server and in the local Room database, then tells the rest of the
 * app through local broadcasts. A selection is held in filesToDelete, set by deleteNotes or by
 * setFilesToDelete before showDeleteDialog, whose dialog title depends on it. reallyDeleteNotes
 * works through that list on the executor, calling the server once for each note found locally
 * before removing its row. Results return on the handler's thread, which sends the broadcasts,
 * shows a toast, clears the selection and starts a cloud sync.
 */
package com.calbero.onlinenotepad.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.fragment.dialog.DeleteDialogFragment;
import com.calbero.onlinenotepad.model.NoteSummary;
import com.calbero.onlinenotepad.model.UserResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import retrofit2.Response;

public class NoteDeletionUtils {
    private static final String TAG = "NoteDeletionUtils";
    private final Context context;
    private final AppDatabase db;
    private final ExecutorService executor;
    private final Handler handler;
    /**
     * Pending selection shared between the dialog and the deletion run; null means nothing is
     * selected, and it is cleared after a run finishes without an exception.
     */
    private ArrayList<String> filesToDelete; // Список файлов для удаления

    public NoteDeletionUtils(Context context, AppDatabase db, ExecutorService executor, Handler handler) {
        this.context = context;
        this.db = db;
        // With no executor supplied, a private pool of four threads is created.
        this.executor = executor != null ? executor : Executors.newFixedThreadPool(4);
        this.handler = handler;
        this.filesToDelete = null;
        Log.d(TAG, "NoteDeletionUtils initialized with executor: " + this.executor);
    }

    /**
     * The title is plural only when the kept selection has two or more entries; with
     * shouldResetFiles true the list becomes null, so the singular title is used.
     */
    public void showDeleteDialog(FragmentManager fragmentManager, boolean shouldResetFiles) {
        // Сбрасываем filesToDelete только если это явно требуется
        if (shouldResetFiles) {
            Log.d(TAG, "Clearing filesToDelete");
            filesToDelete = null;
        } else {
            Log.d(TAG, "Preserving filesToDelete: " + filesToDelete);
        }
        Bundle args = new Bundle();
        args.putInt("dialog_title", (filesToDelete != null && filesToDelete.size() > 1)
                ? R.string.dialog_delete_button_title_plural
                : R.string.dialog_delete_button_title);
        DialogFragment dialogFragment = new DeleteDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.show(fragmentManager, "delete");
        Log.d(TAG, "Showing DeleteDialogFragment");
    }

    /**
     * Copies the caller's list so later changes to it do not alter this run, then starts deletion
     * at once without a dialog; null or empty input only shows the error toast.
     */
    public void deleteNotes(ArrayList<String> files) {
        if (files != null && !files.isEmpty()) {
            this.filesToDelete = new ArrayList<>(files);
            Log.d(TAG, "Set filesToDelete: " + filesToDelete);
            reallyDeleteNotes();
        } else {
            Log.e(TAG, "No notes provided for deletion");
            handler.post(() -> Toast.makeText(context, R.string.error_deleting_note, Toast.LENGTH_LONG).show());
        }
    }

    public void reallyDeleteNotes() {
        // A null or empty selection shows the error toast and returns without touching the
        // executor.
        if (filesToDelete == null || filesToDelete.isEmpty()) {
            Log.w(TAG, "No notes to delete in reallyDeleteNotes");
            handler.post(() -> Toast.makeText(context, R.string.error_deleting_note, Toast.LENGTH_LONG).show());
            return;
        }
        Log.d(TAG, "Starting deletion process for files: " + filesToDelete);
        // The worker and its result use this run's own list, which a new selection or another
        // deletion does not change.
        final ArrayList<String> files = filesToDelete;
        executor.execute(() -> {
            boolean allSuccessful = true;
            ArrayList<String> deletedFiles = new ArrayList<>();
            // The device's ANDROID_ID identifies this device to the server in each delete request.
            @SuppressLint("HardwareIds")
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // This summary list is only logged, to compare stored filenames with the requested
                // ones; it does not affect which notes are deleted.
                List<NoteSummary> allNotes = db.notesDao().getNoteSummariesSync();
                if (allNotes != null) {
                    Log.d(TAG, "Filenames in database: " +
                            allNotes.stream()
                                    .map(note -> note.filename)
                                    .collect(Collectors.toList()));
                } else {
                    Log.w(TAG, "No notes found in database");
                }
                for (String fileIdStr : files) {
                    Log.d(TAG, "Attempting to delete note with filename: " + fileIdStr);
                    NotesEntity entity = db.notesDao().getNoteByFilename(fileIdStr);
                    // Filenames with no local row are skipped and mark the run unsuccessful, and
                    // the server is contacted only for notes that exist locally. A failed server
                    // call is logged inside deleteNoteOnServer and does not stop the local delete.
                    if (entity != null) {
                        deleteNoteOnServer(fileIdStr, deviceId); // uuid
                        db.notesDao().delete(entity);
                        deletedFiles.add(fileIdStr);
                        Log.d(TAG, "Note deleted successfully: " + fileIdStr);
                    } else {
                        Log.w(TAG, "Note not found for deletion: " + fileIdStr);
                        allSuccessful = false;
                    }
                }
                // Example: three requested and two found locally; both are deleted and broadcast,
                // but success is false, so the error toast is shown.
                final boolean success = allSuccessful;
                final ArrayList<String> deletedFilesCopy = new ArrayList<>(deletedFiles);
                handler.post(() -> {
                    Log.d(TAG, "Posting deletion results: success=" + success + ", deletedFiles=" + deletedFilesCopy);
                    // The first broadcast carries only the filenames actually removed; the second,
                    // with no extras, asks listeners to reload the list.
                    Intent intent = new Intent("com.calbero.onlinenotepad.DELETE_NOTES");
                    intent.putStringArrayListExtra("files", deletedFilesCopy);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    Intent listIntent = new Intent("com.calbero.onlinenotepad.LIST_NOTES");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(listIntent);
                    // The singular/plural choice counts the requested files, not deletedFiles.
                    Toast.makeText(context, success ? (files.size() == 1 ?
                            R.string.note_deleted : R.string.notes_deleted) : R.string.error_deleting_note, Toast.LENGTH_LONG).show();
                    filesToDelete = null;
                    CloudFunctions.sync(context);
                });
            } catch (Exception e) {
                Log.e(TAG, "Error deleting notes: " + e.getMessage(), e);
                handler.post(() -> Toast.makeText(context, R.string.error_deleting_note, Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Runs synchronously through Retrofit's execute, so it must be called off the main thread, as
     * reallyDeleteNotes does. Success needs an HTTP 2xx, a body and a status of "success" in any
     * letter case; every failure, including network exceptions, is only logged.
     */
    private void deleteNoteOnServer(String uuid, String deviceId) {
        try {
            Response<UserResponse> response = AppController.getInstance()
                    .getApiService().deleteNote(deviceId, uuid).execute();
            if (response.isSuccessful() && response.body() != null && "success".equalsIgnoreCase(response.body().getStatus())) {
                Log.d(TAG, "Successfully marked note as deleted on server: uuid=" + uuid);
            } else {
                String error = response.errorBody() != null ? response.errorBody().string() : "null";
                Log.e(TAG, "Failed to mark note as deleted on server: uuid=" + uuid + ", code=" + response.code() + ", error=" + error);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error sending delete request for uuid=" + uuid + ": " + e.getMessage(), e);
        }
    }

    /**
     * Stores the list itself rather than a copy, so the caller's later edits show up in the next
     * dialog title and deletion.
     */
    public void setFilesToDelete(ArrayList<String> files) {
        this.filesToDelete = files;
        Log.d(TAG, "Updated filesToDelete: " + filesToDelete);
    }

    public ArrayList<String> getFilesToDelete() {
        return filesToDelete;
    }
}
