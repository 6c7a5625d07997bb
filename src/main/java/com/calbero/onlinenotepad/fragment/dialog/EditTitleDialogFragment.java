/*
 * Dialog for renaming a note, identified by the filename passed to newInstance. On creation it
 * takes the shared database and executor from the controller and loads the current title in the
 * background, filling the text box on the UI thread if a note is found. Confirming a non-blank
 * trimmed title saves it on the executor, marks the note modified and unsynced, then asks
 * MainActivity to reload the title and sets it as the activity title. A blank title only shows a
 * toast, and the dialog closes in either case.
 */
package com.calbero.onlinenotepad.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.util.AppController;

import java.util.concurrent.ExecutorService;

public class EditTitleDialogFragment extends DialogFragment {

    private AppDatabase db;

    private ExecutorService executor;

    private static final String ARG_FILENAME = "filename";

    /**
     * The filename goes into the arguments bundle, so it survives when the fragment is re-created.
     */
    public static EditTitleDialogFragment newInstance(String filename) {
        EditTitleDialogFragment fragment = new EditTitleDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILENAME, filename);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_edit_title, null);
        EditText input = view.findViewById(R.id.edit_title_input);

        // Initialize database and executor
        AppController controller = AppController.getInstance();
        // Both fields are set here and reused by saveTitle, so saveTitle relies on onCreateDialog
        // having run.
        db = controller.getDatabase();
        executor = controller.getExecutor();

        // Load the current title from the database
        String filename = getArguments() != null ? getArguments().getString(ARG_FILENAME, "") : "";
        executor.execute(() -> {
            NotesEntity note = db.notesDao().getNoteByFilename(filename);
            // The query runs off the UI thread, so the text is set via runOnUiThread. isAdded
            // skips the update once the dialog has left its host.
            if (note != null && isAdded()) {
                requireActivity().runOnUiThread(() -> input.setText(note.getTitle()));
            }
        });

        builder.setView(view)
                .setTitle(R.string.action_edit_title)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    // Trimming comes first, so input of only spaces, such as "   ", becomes "" and
                    // takes the toast branch instead of saving.
                    String newTitle = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(newTitle)) {
                        saveTitle(filename, newTitle);
                    } else {
                        Toast.makeText(requireContext(), R.string.error_loading_note, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.no, null);

        return builder.create();
    }

    private void saveTitle(String filename, String newTitle) {
        // Read, modify and update all run on the shared executor. The task uses the captured
        // filename and title, not the text box.
        executor.execute(() -> {
            try {
                NotesEntity note = db.notesDao().getNoteByFilename(filename);
                if (note != null) {
                    note.setTitle(newTitle);
                    // The current epoch time and a cleared synced flag are stored with the new
                    // title in the same update.
                    note.setLastModified(System.currentTimeMillis());
                    note.setSynced(false);
                    db.notesDao().update(note);

                    // Update MainActivity title
                    if (isAdded()) {
                        // The host is taken now: the dialog may be detached by the time this runs.
                        android.app.Activity host = requireActivity();
                        host.runOnUiThread(() -> {
                            // The cast is unchecked, so this path requires the dialog to be hosted
                            // by MainActivity.
                            MainActivity mainActivity = (MainActivity) host;
                            mainActivity.loadNoteTitle(filename, new MainActivity.LoadNoteTitleCallback() {
                                @Override
                                public void onSuccess(String title) {
                                    // The callback may come after the dialog is gone, so each
                                    // branch checks isAdded before touching the activity.
                                    if (isAdded()) {
                                        requireActivity().setTitle(title);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (isAdded()) {
                                        Toast.makeText(requireContext(), R.string.error_loading_note, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        });
                    }
                }
            } catch (Exception e) {
                // A failure in the lookup or update shows a toast on the UI thread, but only while
                // the dialog is still added.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() ->
                            Toast.makeText(requireContext(), R.string.error_loading_note, Toast.LENGTH_SHORT).show());
                }
            }
        });
    }
}
