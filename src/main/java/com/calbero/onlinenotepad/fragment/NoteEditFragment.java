/*
 * Edits one note in a pane of the host activity: it fills the title and body fields, keeps the
 * text they held at load or last save (contentsOnLoad, titleOnLoad) as a snapshot, and compares
 * against it to decide whether leaving, saving or pausing must write anything. Loading goes
 * through the host Listener's async callbacks, and writing goes through NoteSaveUtils on the
 * shared executor; a successful save replaces filename with the name the store returns and marks
 * the note as saved. onPause either auto-saves or writes draft preferences, and onResume restores
 * them when the fragment was opened with the filename "draft". Back, toolbar, menu, dialog and
 * key-shortcut actions all end in one of three exits: the list or welcome pane, the note view, or
 * finishing the activity for share intents.
 */
package com.calbero.onlinenotepad.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.util.AppController;
import com.calbero.onlinenotepad.util.NoteSaveUtils;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Also serves as its own MenuProvider, so the edit menu exists only while this fragment's view
 * does.
 */
public class NoteEditFragment extends BaseFragment implements MenuProvider {

    private static final String TAG = "NoteEditFragment";
    /**
     * Process-wide helper from AppController.getInstance(); it supplies the database, the
     * executor, text-to-speech, user settings and the draft preferences shared between onPause and
     * onResume.
     */
    private AppController controller;
    private EditText noteTitle;
    private EditText noteContents;
    private String filename;
    /**
     * Snapshot of the body at load or last save; any difference from the editor text counts as an
     * unsaved change, so setting it to "" makes restored or shared text count as new.
     */
    private String contentsOnLoad = "";
    /**
     * Title half of the snapshot, compared the same way as contentsOnLoad.
     */
    private String titleOnLoad = "";
    /**
     * Text length last loaded or saved; setSelection uses it to put the cursor after the last
     * character.
     */
    private int length = 0; // Used for scrolling to the end of the note
    /**
     * True when filename names a stored note, so loads go to the store and NoteSaveUtils is told
     * the row already exists; false for a new UUID or the literal "draft".
     */
    private boolean isSavedNote = false;
    /**
     * Copied from controller.isDirectEdit() on every resume; it changes how the save menu item and
     * navigateToListOrFilename behave.
     */
    private boolean directEdit = false;
    private Listener listener; // Implemented by the host activity
    private AppDatabase db;
    private ExecutorService executor;
    /**
     * Kept so that updateTitle can drop its previous observer before adding a new one.
     */
    private LiveData<NotesEntity> noteLiveData;
    /**
     * Only deletion broadcasts with this action reach the receiver below.
     */
    private final IntentFilter filter = new IntentFilter("com.calbero.onlinenotepad.DELETE_NOTES");
    /**
     * One receiver instance, so the same object is registered in onStart and unregistered in
     * onStop.
     */
    private final DeleteNotesReceiver receiver = new DeleteNotesReceiver();

    /**
     * The host activity must implement this; onAttach casts the context to it and fails at once
     * otherwise.
     */
    public interface Listener {
        /**
         * Delivers the body through a callback rather than returning it, so callers set the editor
         * text only inside onSuccess.
         */
        void loadNote(String filename, MainActivity.LoadNoteCallback callback);

        void loadNoteTitle(String filename, MainActivity.LoadNoteTitleCallback callback);

        void showSaveButtonDialog();

        boolean isShareIntent();

        void showBackButtonDialog(String filename);

        void exportNote(String filename);

        void printNote(String contents);

        void showDeleteDialog();

        void deleteNotes(ArrayList<String> files);

        String loadNoteDate(String longdate);
    }

    /**
     * Used inside this fragment to chain work after saveNote; onSuccess receives the filename the
     * store used, which callers copy into the filename field.
     */
    public interface SaveNoteCallback {
        void onSuccess(String savedFilename);

        void onError(Exception e);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement Listener gets a ClassCastException that names the
            // context, instead of a plain cast failure.
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement Listener");
        }
        controller = AppController.getInstance();
        db = controller.getDatabase();
        executor = controller.getExecutor();
        // With no database, the fragment cannot load or save, so it reports an error and replaces
        // itself with the list or welcome pane straight away.
        if (db == null) {
            Log.e(TAG, "Database is null");
            showToast(R.string.error_loading_note);
            navigateToListOrWelcome();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing the view lifecycle owner removes the menu provider automatically when the view
        // is destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());

        // Setup toolbar and navigation
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar())
                .setDisplayHomeAsUpEnabled(true);

        setupNavigationClick();

        // The layout tag tells the single-column layout ("main-layout-normal") from the two-column
        // one ("main-layout-large"); navigateToListOrWelcome reads the same tag.
        View mainLayout = requireActivity().findViewById(R.id.layoutMain);

        // Animate to display two columns if window size large
        if (mainLayout.getTag().equals("main-layout-large")) {
            LinearLayout noteEditLayout = requireActivity().findViewById(R.id.noteViewEdit);
            LinearLayout noteListLayout = requireActivity().findViewById(R.id.noteList);

            // Animate elevation change when displaying two columns
            noteListLayout.animate().z(0);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                noteEditLayout.animate().z(getResources().getDimensionPixelSize(R.dimen.note_view_edit_elevation_land));
            } else {
                noteEditLayout.animate().z(getResources().getDimensionPixelSize(R.dimen.note_view_edit_elevation));
            }
        }

        noteTitle = view.findViewById(R.id.editTitleInput);
        noteContents = view.findViewById(R.id.editText1);

        // Check if noteTitle and noteContents were found
        if (noteTitle == null) {
            Log.e(TAG, "EditText (R.id.editTitleInput) not found in fragment_note_edit.xml");
            showToast(R.string.error_loading_note);
            navigateToListOrWelcome();
            return;
        }
        if (noteContents == null) {
            Log.e(TAG, "EditText (R.id.editText1) not found in fragment_note_edit.xml");
            showToast(R.string.error_loading_note);
            navigateToListOrWelcome();
            return;
        }

        // Fonts are applied before loadNoteContent sets any text, and loadNoteContent must run
        // before the back callback or onResume reads filename.
        applyThemeAndFontSize();
        loadNoteContent();
        showKeyboard();

        // Handle back button
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                controller.stopSpeak(); // Stop TTS
                onBackPressed(filename);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register the BroadcastReceiver for deletion events
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, filter);
        Log.d(TAG, "DeleteNotesReceiver registered");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Speech stops on each of pause, stop and back, so reading aloud never outlives the
        // visible editor.
        controller.stopSpeak(); // Stop TTS
        // Unregister the BroadcastReceiver
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);
        Log.d(TAG, "DeleteNotesReceiver unregistered");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The toolbar belongs to the activity and outlives this view, so its listener, which
        // refers to this fragment, is removed here.
        clearNavigationClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.stopSpeak(); // Stop TTS

        // Skip for share intents and while the fragment is being removed or is detached
        if (listener.isShareIntent() || isRemoving() || !isAdded()) return;

        String contents = noteContents.getText().toString();
        String title = noteTitle.getText().toString();
        boolean hasChanges = !contents.equals(contentsOnLoad) || !title.equals(titleOnLoad);

        // Non-empty text that differs from the snapshot is saved to the store; empty text is never
        // saved or drafted.
        if (!contents.isEmpty() && hasChanges) {
            // Save the note if there are changes
            saveNote(new SaveNoteCallback() {
                @Override
                public void onSuccess(String savedFilename) {
                    filename = savedFilename;
                    contentsOnLoad = contents;
                    titleOnLoad = title;
                    isSavedNote = true;
                    Log.d(TAG, "Note auto-saved on pause: " + savedFilename);
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Failed to auto-save on pause: " + filename, e);
                }
            });
        } else if (!contents.isEmpty() && !isSavedNote) {
            // Save as draft if new note has content
            controller.putDraftName(filename);
            controller.putSavedNote(isSavedNote);
            controller.putDraftContents(contents);
            controller.putDraftTitle(title);
            Log.d(TAG, "Draft saved: filename=" + filename);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!listener.isShareIntent() && isAdded()) {
            // filename is still the literal "draft" only when the fragment was opened with that
            // argument; loadNoteContent leaves it unresolved so it can be resolved here.
            if (filename.equals("draft")) {
                // Restore draft or assign new filename
                String draftName = controller.getDraftName();
                isSavedNote = controller.isSavedNote();
                // With no stored draft name, a fresh UUID is used, so the draft is written as a
                // new note on its first save.
                filename = draftName != null ? draftName : UUID.randomUUID().toString();

                // The saved flag from preferences tells whether the draft refers to a stored note
                // (load it from the store) or to unsaved text (take it from preferences).
                if (isSavedNote) {
                    // Load saved note asynchronously
                    listener.loadNote(filename, new MainActivity.LoadNoteCallback() {
                        @Override
                        public void onSuccess(String content) {
                            contentsOnLoad = content;
                            noteContents.setText(contentsOnLoad);
                            showToast(R.string.draft_restored);
                            Log.d(TAG, "Draft restored: filename=" + filename);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "Error loading draft: " + filename, e);
                            contentsOnLoad = "";
                            showToast(R.string.error_loading_note);
                            navigateToListOrWelcome();
                        }
                    });

                    // Load title asynchronously
                    listener.loadNoteTitle(filename, new MainActivity.LoadNoteTitleCallback() {
                        @Override
                        public void onSuccess(String title) {
                            titleOnLoad = title != null ? title : "";
                            noteTitle.setText(titleOnLoad);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "Error loading draft title: " + filename, e);
                        }
                    });
                } else {
                    // Load from preferences for new note draft
                    String draftContents = controller.getDraftContents();
                    String draftTitle = controller.getDraftTitle();
                    if (draftContents != null) {
                        noteContents.setText(draftContents);
                        // Restored text is compared against an empty snapshot, so it counts as a
                        // change and the next pause or back saves it.
                        contentsOnLoad = ""; // Allow first save
                        showToast(R.string.draft_restored);
                        Log.d(TAG, "Draft restored (new note): filename=" + filename);
                    }
                    if (draftTitle != null) {
                        noteTitle.setText(draftTitle);
                        titleOnLoad = ""; // Allow saving title with content
                    }
                }
            }
            // Edit preferences are cleared on every resume outside share intents, so a draft
            // written by onPause is read at most once.
            controller.removeEditPrefs();
        }

        // Read even for share intents, before updateTitle chooses the activity title from the
        // now-resolved filename and saved flag.
        directEdit = controller.isDirectEdit();
        updateTitle();
    }

    private void loadNoteContent() {
        Bundle args = getArguments();
        if (args != null) {
            String argFilename = args.getString("filename", "");
            // "new" and an empty argument both start an unsaved note under a random UUID.
            if (argFilename.equals("new") || argFilename.isEmpty()) {
                // Generate new filename for new or empty note
                filename = UUID.randomUUID().toString();
                isSavedNote = false; // Mark as unsaved
            } else {
                // Use the provided filename
                filename = argFilename;
                // Any other name is treated as a stored note, except "draft", which stays unsaved
                // until onResume resolves it.
                isSavedNote = !argFilename.equals("draft");
            }
            Log.d(TAG, "Loading note with filename: " + filename);
        } else {
            filename = UUID.randomUUID().toString();
            isSavedNote = false; // Mark as unsaved for no arguments
            Log.d(TAG, "No arguments, assigned new filename: " + filename);
        }

        // Body and title load as two separate async calls, so either may arrive first; each one
        // updates only its own half of the snapshot.
        if (isSavedNote) {
            // Load saved note asynchronously
            listener.loadNote(filename, new MainActivity.LoadNoteCallback() {
                @Override
                public void onSuccess(String content) {
                    contentsOnLoad = content;
                    noteContents.setText(contentsOnLoad);
                    length = contentsOnLoad.length();
                    // Unless direct edit is on, the cursor goes to the end of the loaded text; for
                    // example, a 42-character note gets setSelection(42).
                    if (!controller.isDirectEdit()) {
                        noteContents.setSelection(length);
                    }
                    Log.d(TAG, "Note loaded: filename=" + filename + ", length=" + length);
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Error loading note: " + filename, e);
                    showToast(R.string.error_loading_note);
                    navigateToListOrWelcome();
                }
            });

            // Load title asynchronously
            listener.loadNoteTitle(filename, new MainActivity.LoadNoteTitleCallback() {
                @Override
                public void onSuccess(String title) {
                    titleOnLoad = title != null ? title : "";
                    noteTitle.setText(titleOnLoad);
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Error loading note title: " + filename, e);
                }
            });
        } else if (filename.equals("draft")) {
            // Load from preferences for new note draft
            String draftContents = controller.getDraftContents();
            String draftTitle = controller.getDraftTitle();
            if (draftContents != null) {
                noteContents.setText(draftContents);
                length = draftContents.length();
                if (!controller.isDirectEdit()) {
                    noteContents.setSelection(length);
                }
                Log.d(TAG, "Draft loaded: length=" + length);
            }
            if (draftTitle != null) {
                noteTitle.setText(draftTitle);
                titleOnLoad = "";
            }
        }

        // Handle external content (e.g., from share intent)
        if (args != null && args.containsKey("external_content")) {
            String externalContent = args.getString("external_content");
            if (externalContent != null) {
                noteContents.setText(externalContent);
                noteContents.setSelection(externalContent.length());
                length = externalContent.length();
                contentsOnLoad = ""; // Allow first save
                isSavedNote = false;
                filename = UUID.randomUUID().toString();
                Log.d(TAG, "External content loaded: length=" + length);
            }
        }
    }

    private void applyThemeAndFontSize() {
        // The scroll view is looked up in the activity, not in this fragment's view, and its
        // background is set to the window background colour.
        ScrollView scrollView = requireActivity().findViewById(R.id.scrollView1);
        applyFontAndSize(noteContents, noteTitle);
        scrollView.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.window_background));
        Log.d(TAG, "Theme and font size applied");
    }

    private void updateTitle() {
        // Remove previous observers
        if (noteLiveData != null) {
            noteLiveData.removeObservers(getViewLifecycleOwner());
        }

        if (isSavedNote && db != null) {
            // LiveData emits again whenever the stored row changes, so the activity title follows
            // a title saved later.
            noteLiveData = db.notesDao().getNoteByFilenameLive(filename);
            noteLiveData.observe(getViewLifecycleOwner(), note -> {
                if (isAdded()) {
                    // A missing row, a null title or an empty title all fall back to the edit_note
                    // string.
                    String title = note != null && note.title != null && !note.title.isEmpty() ? note.title : getString(R.string.edit_note);
                    requireActivity().setTitle(title);
                    Log.d(TAG, "Title updated: " + title);
                }
            });
        } else if (isAdded()) {
            requireActivity().setTitle(getString(R.string.action_new));
            Log.d(TAG, "Title set to new note");
        }
    }

    private void saveNote(final SaveNoteCallback callback) {
        // Check if noteContents is initialized
        if (noteContents == null) {
            Log.e(TAG, "noteContents is null, cannot save note");
            showToast(R.string.error_loading_note);
            if (callback != null) {
                callback.onError(new IllegalStateException("noteContents is null"));
            }
            return;
        }

        String contents = noteContents.getText().toString();
        String title = noteTitle != null ? noteTitle.getText().toString() : "";
        // Empty bodies are refused with a toast and an error callback, even though most callers
        // also check before calling.
        if (contents.isEmpty()) {
            Log.w(TAG, "Cannot save empty note: filename=" + filename);
            showToast(R.string.empty_note);
            if (callback != null) {
                callback.onError(new IllegalStateException("Empty note"));
            }
            return;
        }
        // The activity is taken now, so the callbacks can reach the UI thread even if this fragment
        // has been detached by the time the store answers.
        Activity activity = requireActivity();
        // Use NoteSaveUtils for saving
        NoteSaveUtils.saveNote(db, executor, filename, contents, title, isSavedNote,
                new NoteSaveUtils.SaveNoteCallback() {
                    @Override
                    public void onSuccess(String savedFilename) {
                        activity.runOnUiThread(() -> {
                            // If the fragment was detached meanwhile, neither the state nor the
                            // caller's callback is updated, so follow-up navigation does not run.
                            if (isAdded()) {
                                // Moving the snapshot to the saved text makes later change checks,
                                // such as the one in navigateToNoteView, see no changes.
                                contentsOnLoad = contents;
                                titleOnLoad = title;
                                length = contentsOnLoad.length();
                                isSavedNote = true;
                                filename = savedFilename;
                                showToast(R.string.note_saved);
                                Log.d(TAG, "Note saved successfully: filename=" + filename);
                                if (callback != null) {
                                    callback.onSuccess(savedFilename);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        activity.runOnUiThread(() -> {
                            if (isAdded()) {
                                showToast(R.string.error_loading_note);
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });
                    }
                }, requireContext());
    }

    private void setupNavigationClick() {
        MaterialToolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar arrow matches the system back button, but it also hides the soft
            // keyboard first.
            toolbar.setNavigationOnClickListener(view -> {
                hideKeyboard(); // Hide keyboard
                controller.stopSpeak(); // Stop TTS
                onBackPressed(filename);
            });
        }
    }

    private void clearNavigationClick() {
        // Clear navigation listener when the view is destroyed
        MaterialToolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(null);
        }
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.note_edit, menu);
        Log.d(TAG, "Menu created");
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // The keyboard is hidden for every item, including ones this fragment does not handle.
        hideKeyboard();
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // Handle toolbar back button
            onBackPressed(filename);
            return true;
        } else if (id == R.id.action_save) {
            // Save note if not empty
            if (noteContents != null && !noteContents.getText().toString().isEmpty()) {
                String contents = noteContents.getText().toString();
                String title = noteTitle != null ? noteTitle.getText().toString() : "";

                // With no change from the snapshot, the item just returns to the note view without
                // saving.
                if (!contentsOnLoad.equals(contents) || !titleOnLoad.equals(title)) {
                    // In direct edit, saving goes through onBackPressed, which saves, shows the
                    // back dialog or leaves, according to the settings.
                    if (directEdit) {
                        onBackPressed(filename);
                    } else {
                        if (controller.isShowDialogs()) {
                            // The answer comes back through onSaveDialogPositiveClick or
                            // onSaveDialogNegativeClick.
                            listener.showSaveButtonDialog(); // Show save confirmation dialog
                            Log.d(TAG, "Save dialog shown via menu action_save");
                        } else {
                            saveNote(new SaveNoteCallback() {
                                @Override
                                public void onSuccess(String savedFilename) {
                                    filename = savedFilename;
                                    // The saved text is returned as EXTRA_TEXT with RESULT_OK for
                                    // whatever started this activity, which matters when it was
                                    // opened by a share intent.
                                    Intent intent = new Intent();
                                    intent.putExtra(Intent.EXTRA_TEXT, contents);
                                    requireActivity().setResult(Activity.RESULT_OK, intent);

                                    if (listener.isShareIntent()) {
                                        requireActivity().finish();
                                    } else {
                                        // Navigation waits 200 ms and checks isAdded first; since
                                        // the save moved the snapshot, navigateToNoteView goes
                                        // straight to the view.
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            if (isAdded()) {
                                                navigateToNoteView();
                                            }
                                        }, 200);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.e(TAG, "Error saving note on menu save", e);
                                    showToast(R.string.error_loading_note);
                                }
                            });
                        }
                    }
                } else {
                    // No changes, return to view note
                    navigateToNoteView();
                }
            } else {
                showToast(R.string.empty_note);
            }
            return true;
        } else if (id == R.id.action_delete) {
            listener.showDeleteDialog(); // Show delete confirmation dialog
            return true;
        } else if (id == R.id.action_speak) {
            // Speaks the text in the editor, unsaved edits included.
            controller.speak(noteContents.getText().toString()); // Use TTS
            return true;
        } else if (id == R.id.action_share) {
            // Share note contents
            String contents = noteContents.getText().toString();
            if (contents.isEmpty()) {
                showToast(R.string.empty_note);
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, contents);
                intent.setType("text/plain");
                // When no app accepts ACTION_SEND text/plain, nothing is started and no message is
                // shown.
                if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intent, getString(R.string.send_to)));
                }
            }
            return true;
        } else if (id == R.id.action_export) {
            // Export note or show empty note message
            if (noteContents.getText().toString().isEmpty()) {
                showToast(R.string.empty_note);
            } else {
                // Export always saves first, even when the text is unchanged, so exportNote gets a
                // stored filename that holds the current editor text.
                saveNote(new SaveNoteCallback() {
                    @Override
                    public void onSuccess(String savedFilename) {
                        listener.exportNote(savedFilename); // Export saved note
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "Error saving note for export", e);
                        showToast(R.string.error_exporting_notes);
                    }
                });
            }
            return true;
        }  else if (id == R.id.action_print) {
            String contents = noteContents.getText().toString();
            if (contents.isEmpty()) {
                showToast(R.string.empty_note);
            } else {
                // Printing uses the editor text directly, with no save.
                listener.printNote(contents);
            }
            return true;
        }
        return false;
    }

    public void onDeleteDialogPositiveClick() {
        // Before onViewCreated runs, filename is null, so a delete requested that early only shows
        // an error toast.
        if (filename == null || filename.isEmpty()) {
            Log.w(TAG, "Cannot delete note: filename is null or empty");
            showToast(R.string.error_deleting_note);
            return;
        }
        ArrayList<String> notesToDelete = new ArrayList<>();
        notesToDelete.add(filename);
        // The host performs the delete; this fragment then leaves for the list or welcome pane
        // right away, without waiting for a result.
        listener.deleteNotes(notesToDelete);
        Log.d(TAG, "Delete requested for note: " + filename);
        navigateToListOrWelcome();
    }

    public void onBackDialogNegativeClick(String filename) {
        showToast(R.string.changes_discarded);
        Log.d(TAG, "Back dialog negative: changes discarded, filename=" + filename);
        // Passing null for filename means staying with the current note; a name means leaving for
        // the list or welcome pane (see navigateToListOrFilename).
        navigateToListOrFilename(filename);
    }

    public void onBackDialogPositiveClick(String filename) {
        Log.d(TAG, "Back dialog positive: saving note, filename=" + filename);
        saveNote(new SaveNoteCallback() {
            @Override
            public void onSuccess(String savedFilename) {
                NoteEditFragment.this.filename = savedFilename;
                // Navigation waits 100 ms after the save and skips it if the fragment has been
                // detached by then.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isAdded()) {
                        navigateToListOrFilename(savedFilename);
                    }
                }, 100);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error saving note on back dialog", e);
                showToast(R.string.error_loading_list);
            }
        });
    }

    public void onSaveDialogPositiveClick() {
        Log.d(TAG, "Save dialog positive: saving note, filename=" + filename);
        saveNote(new SaveNoteCallback() {
            @Override
            public void onSuccess(String savedFilename) {
                filename = savedFilename;
                // For share intents this goes to the list or welcome pane instead of finishing,
                // unlike the save menu item.
                if (listener.isShareIntent()) {
                    navigateToListOrWelcome();
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (isAdded()) {
                            navigateToNoteView();
                        }
                    }, 200);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error saving note on save dialog", e);
                showToast(R.string.error_loading_note);
            }
        });
    }

    public void onSaveDialogNegativeClick() {
        Log.d(TAG, "Save dialog negative: discarding changes, filename=" + filename);
        // A stored note goes through navigateToNoteView; an unsaved one leaves for the list or
        // welcome pane.
        if (isSavedNote) {
            showToast(R.string.changes_discarded);
            navigateToNoteView();
        } else {
            showToast(R.string.changes_discarded);
            navigateToListOrWelcome();
        }
    }

    /**
     * Called by the host with a key code: D opens the delete dialog, S saves, H shares, and any
     * other code does nothing.
     */
    public void dispatchKeyShortcutEvent(int keyCode) {
        String contents = noteContents != null ? noteContents.getText().toString() : "";
        switch (keyCode) {
            case KeyEvent.KEYCODE_D:
                listener.showDeleteDialog(); // Ctrl + D
                break;
            case KeyEvent.KEYCODE_S:
                Log.d(TAG, "Key shortcut: Ctrl+S, saving note");
                if (contents.isEmpty()) {
                    showToast(R.string.empty_note);
                } else {
                    saveNote(new SaveNoteCallback() {
                        @Override
                        public void onSuccess(String savedFilename) {
                            // After the save, the title is reloaded from the store so that the
                            // activity title shows the stored title, or the edit_note string if
                            // loading fails.
                            isSavedNote = true;
                            listener.loadNoteTitle(savedFilename, new MainActivity.LoadNoteTitleCallback() {
                                @Override
                                public void onSuccess(String newTitle) {
                                    if (isAdded()) {
                                        requireActivity().setTitle(newTitle);
                                        Log.d(TAG, "Title set after save: " + newTitle);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (isAdded()) {
                                        requireActivity().setTitle(R.string.edit_note); // Fallback
                                        Log.w(TAG, "Error loading title: " + savedFilename, e);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "Error saving note on Ctrl+S", e);
                            showToast(R.string.error_loading_list);
                        }
                    });
                }
                break;
            case KeyEvent.KEYCODE_H:
                Log.d(TAG, "Key shortcut: Ctrl+H, sharing note");
                if (contents.isEmpty()) {
                    showToast(R.string.empty_note);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Shares the same way as the share menu item, and likewise does nothing when
                    // no app accepts the intent.
                    intent.putExtra(Intent.EXTRA_TEXT, contents);
                    intent.setType("text/plain");
                    if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, getString(R.string.send_to)));
                        Log.d(TAG, "Share intent launched");
                    }
                }
                break;
        }
    }

    /**
     * The parameter is the navigation target passed on to navigateToListOrFilename (null means
     * stay with this note); it hides the field of the same name, so saved filenames are written
     * through NoteEditFragment.this.
     */
    public void onBackPressed(String filename) {
        String contents = noteContents != null ? noteContents.getText().toString() : "";
        String title = noteTitle != null ? noteTitle.getText().toString() : "";

        // Checks run in order: unchanged text leaves, emptied text leaves without saving (for
        // example snapshot "abc" and editor "" leaves with nothing saved), then the dialog
        // setting, and only then a silent save.
        if (contents.equals(contentsOnLoad) && title.equals(titleOnLoad)) {
            Log.d(TAG, "Back pressed: no changes, navigating back, filename=" + filename);
            navigateToListOrFilename(filename);
        } else if (contents.isEmpty()) {
            Log.d(TAG, "Back pressed: content empty, navigating back, filename=" + filename);
            navigateToListOrFilename(filename);
        } else if (controller.isShowDialogs()) {
            Log.d(TAG, "Back pressed: showing dialog, filename=" + filename);
            listener.showBackButtonDialog(filename);
        } else {
            Log.d(TAG, "Back pressed: saving note without dialog, filename=" + filename);
            saveNote(new SaveNoteCallback() {
                @Override
                public void onSuccess(String savedFilename) {
                    NoteEditFragment.this.filename = savedFilename;
                    navigateToListOrFilename(savedFilename);
                }

                @Override
                public void onError(Exception e) {
                    // Even when the save fails, the editor still navigates away after the error
                    // toast.
                    Log.e(TAG, "Error saving note on back pressed", e);
                    showToast(R.string.error_loading_note);
                    navigateToListOrFilename(filename);
                }
            });
        }
    }

    private void navigateToListOrWelcome() {
        BaseFragment fragment;
        View mainLayout = requireActivity().findViewById(R.id.layoutMain);
        // Single-column layouts go back to the note list; two-column layouts show the welcome pane
        // beside the list. Both are added under the tag "NoteListFragment".
        if (mainLayout.getTag().equals("main-layout-normal")) {
            fragment = new NoteListFragment();
        } else {
            fragment = new WelcomeFragment();
        }
        getParentFragmentManager().beginTransaction()
                .replace(R.id.noteViewEdit, fragment, "NoteListFragment")
                .commit();
        Log.d(TAG, "Navigated to: " + fragment.getClass().getSimpleName());
    }

    private void navigateToNoteView() {
        // Check if content is empty or unchanged
        String contents = noteContents != null ? noteContents.getText().toString() : "";
        String title = noteTitle != null ? noteTitle.getText().toString() : "";
        // Unchanged or empty text goes straight to the view; otherwise the note is saved first,
        // and if the save fails the editor goes to the list or welcome pane instead of the view.
        if ((contents.equals(contentsOnLoad) && title.equals(titleOnLoad)) || contents.isEmpty()) {
            proceedToNoteView();
            return;
        }

        // Save note if there are changes
        saveNote(new SaveNoteCallback() {
            @Override
            public void onSuccess(String savedFilename) {
                filename = savedFilename;
                proceedToNoteView();
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error saving note before navigation", e);
                showToast(R.string.error_loading_note);
                navigateToListOrWelcome();
            }
        });
    }

    private void proceedToNoteView() {
        Bundle args = new Bundle();
        // Uses the current filename field, which a successful save has already updated.
        args.putString("filename", filename);
        Fragment fragment = new NoteViewFragment();
        fragment.setArguments(args);
        getParentFragmentManager().beginTransaction()
                .replace(R.id.noteViewEdit, fragment, "NoteViewFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
        Log.d(TAG, "Navigated to NoteViewFragment: filename=" + filename);
    }

    private void navigateToListOrFilename(String filename) {
        // Share intents always finish the activity, whatever the filename is.
        if (listener.isShareIntent()) {
            requireActivity().finish();
            Log.d(TAG, "Finishing activity due to share intent");
        } else if (filename == null) {
            // When staying with this note in direct edit mode, a new editor for the same filename
            // replaces this one, which reloads the note and resets the snapshot.
            if (directEdit) {
                Bundle args = new Bundle();
                args.putString("filename", this.filename);
                BaseFragment fragment = new NoteEditFragment();
                fragment.setArguments(args);
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.noteViewEdit, fragment, "NoteEditFragment")
                        .commit();
                Log.d(TAG, "Navigated to NoteEditFragment: filename=" + this.filename);
            } else {
                navigateToNoteView();
            }
        } else {
            // A non-null target filename leaves for the list or welcome pane.
            navigateToListOrWelcome();
        }
    }

    private void showKeyboard() {
        // Both keyboard helpers do nothing when the fragment is detached or the body field is
        // missing.
        if (isAdded() && noteContents != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(noteContents, InputMethodManager.SHOW_IMPLICIT);
            Log.d(TAG, "Keyboard shown");
        }
    }

    private void hideKeyboard() {
        if (isAdded() && noteContents != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(noteContents.getWindowToken(), 0);
            Log.d(TAG, "Keyboard hidden");
        }
    }

    public void switchNotes(String filename) {
        hideKeyboard();
        Log.d(TAG, "Switching note: filename=" + filename);
        // Leaving for another note goes through the same change check, dialog or save as the back
        // button, with the target passed as a non-null filename.
        onBackPressed(filename);
    }

    /**
     * May return null before the view is created, "draft" before onResume, or a UUID for a note
     * not yet stored.
     */
    public String getFilename() {
        return filename;
    }

    // Leaves the editor when the open note is deleted elsewhere
    public class DeleteNotesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "files" extra lists the deleted filenames; a missing extra is ignored.
            ArrayList<String> deletedFiles = intent.getStringArrayListExtra("files");
            if (deletedFiles != null) {
                for (String f : deletedFiles) {
                    // As an inner class, the receiver compares each name with the fragment's
                    // current filename, so a name assigned by a later save is also matched.
                    if (filename.equals(f)) {
                        // Current note is deleted
                        Log.d(TAG, "Note deleted via broadcast: " + filename);
                        hideKeyboard();
                        navigateToListOrWelcome();
                    }
                }
            }
        }
    }
}
