/*
 * Drives the note editor in MainActivity through the floating button, menu save, back presses,
 * Ctrl shortcuts and pausing, then reads the results from the notes table through AppRun.notes().
 * Confirmation dialogs are answered by fragment tag through AppRun.answer, and tests that turn
 * show_dialogs off expect saves to happen without asking. Two tests cover drafts: one saved when
 * the activity pauses, and one written into AppController before launch.
 */
package com.calbero.onlinenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.fragment.NoteEditFragment;
import com.calbero.onlinenotepad.fragment.NoteListFragment;
import com.calbero.onlinenotepad.fragment.NoteViewFragment;
import com.calbero.onlinenotepad.util.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NoteEditTest extends AppTest {

    /**
     * Opens an empty editor from the list's floating button and fills in the title and text
     * without saving; each caller chooses how the save happens.
     */
    private MainActivity openNewNote(String title, String text) throws Exception {
        MainActivity activity = AppRun.launch();
        activity.findViewById(R.id.button_floating_action).performClick();
        AppRun.settle();
        assertTrue(AppRun.pane(activity) instanceof NoteEditFragment);
        ((EditText) activity.findViewById(R.id.editTitleInput)).setText(title);
        ((EditText) activity.findViewById(R.id.editText1)).setText(text);
        return activity;
    }

    /**
     * Back goes through the dispatcher so the editor's back callback receives it, and settle lets
     * any dialog or save run.
     */
    private void pressBack(MainActivity activity) throws Exception {
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.settle();
    }

    @Test
    public void saveWithTheDialogStoresTheNoteAndOpensItsView() throws Exception {
        // A blank title makes the note title the first 30 characters of the text, and "A note
        // whose text is longer th" is exactly 30.
        MainActivity activity = openNewNote("  ", "A note whose text is longer than thirty characters");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        AppRun.answer(activity, "save", DialogInterface.BUTTON_POSITIVE);
        AppRun.waitFor(() -> AppRun.pane(activity) instanceof NoteViewFragment);

        NotesEntity note = AppRun.notes().get(0);
        assertEquals("A note whose text is longer th", note.title);
        assertEquals("A note whose text is longer than thirty characters", note.content);
        // A new note stays unsynced until a cloud job uploads it, and the view pane shows the
        // saved note's filename.
        assertFalse(note.isSynced);
        assertEquals(note.filename, ((NoteViewFragment) AppRun.pane(activity)).getFilename());
    }

    @Test
    public void saveWithoutDialogsSavesAtOnce() throws Exception {
        MainActivity activity = openNewNote("Title", "text");
        // Turning dialogs off after the editor is already open still skips the dialog, so the
        // setting is read when saving.
        AppController.getInstance().putShowDialog(false);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        AppRun.waitFor(() -> AppRun.pane(activity) instanceof NoteViewFragment);
        assertEquals("Title", AppRun.notes().get(0).title);
    }

    @Test
    public void emptyTextIsNotSaved() throws Exception {
        MainActivity activity = openNewNote("Title", "");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        AppRun.settle();
        assertEquals(activity.getString(R.string.empty_note), ShadowToast.getTextOfLatestToast());
        // Empty text gets the empty_note toast and nothing is stored.
        assertTrue(AppRun.notes().isEmpty());
    }

    @Test
    public void backWithChangesAsksToSaveOrDiscard() throws Exception {
        MainActivity activity = openNewNote("Kept", "kept text");
        pressBack(activity);
        // Answering yes to the "back" dialog saves the note and returns to the list.
        AppRun.answer(activity, "back", DialogInterface.BUTTON_POSITIVE);
        AppRun.waitFor(() -> AppRun.pane(activity) instanceof NoteListFragment);
        assertEquals("kept text", AppRun.notes().get(0).content);

        activity.findViewById(R.id.button_floating_action).performClick();
        AppRun.settle();
        ((EditText) activity.findViewById(R.id.editText1)).setText("dropped");
        pressBack(activity);
        // For a second note with text only, answering no discards it, leaving the list with one
        // stored note.
        AppRun.answer(activity, "back", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppRun.pane(activity) instanceof NoteListFragment);
        assertEquals(activity.getString(R.string.changes_discarded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppRun.notes().size());
    }

    @Test
    public void backWithoutDialogsSavesSilently() throws Exception {
        MainActivity activity = openNewNote("Quiet", "saved without asking");
        AppController.getInstance().putShowDialog(false);
        // With dialogs off, back saves the note without asking.
        pressBack(activity);
        assertTrue(AppRun.pane(activity) instanceof NoteListFragment);
        assertEquals("saved without asking", AppRun.notes().get(0).content);
    }

    @Test
    public void editingLoadsTheNoteAndSavesChangesAsUnsyncedAndNewer() throws Exception {
        AppRun.app();
        // The note is stored with lastModified 1000, so any later save must record a larger value.
        AppRun.insertNote("n1", "Old title", "old text", 1000L);
        // With direct_edit true, viewEditNote opens the editor at once, loaded with the stored
        // title and text.
        AppController.getInstance().getSharedPreferences().edit().putBoolean("direct_edit", true).commit();
        MainActivity activity = AppRun.launch();
        activity.viewEditNote("n1", AppController.getInstance().isDirectEdit());
        AppRun.settle();
        EditText text = activity.findViewById(R.id.editText1);
        assertEquals("old text", text.getText().toString());
        assertEquals("Old title", ((EditText) activity.findViewById(R.id.editTitleInput)).getText().toString());

        text.setText("new text");
        pressBack(activity);
        AppRun.answer(activity, "back", DialogInterface.BUTTON_POSITIVE);
        NotesEntity note = AppRun.notes().get(0);
        assertEquals("new text", note.content);
        assertTrue(note.lastModified > 1000L);
        assertFalse(note.isSynced);
    }

    @Test
    public void draftsAreKeptOnPauseAndRestoredOnResume() throws Exception {
        MainActivity activity = openNewNote("", "typed, then the phone rang");
        // Pausing the activity stores the open editor's text as a note, even with an empty title.
        AppRun.controller.pause();
        AppRun.settle();
        assertEquals("typed, then the phone rang", AppRun.notes().get(0).content);

        AppController controller = AppController.getInstance();
        // Draft values written before launch make the next MainActivity open the editor with the
        // draft and a draft_restored toast, after which the stored draft contents read null.
        controller.putDraftName("");
        controller.putDraftContents("draft text");
        controller.putDraftTitle("draft title");
        MainActivity second = AppRun.launch();
        assertTrue(AppRun.pane(second) instanceof NoteEditFragment);
        assertEquals("draft text", ((EditText) second.findViewById(R.id.editText1)).getText().toString());
        assertEquals(second.getString(R.string.draft_restored), ShadowToast.getTextOfLatestToast());
        assertEquals(null, controller.getDraftContents());
    }

    @Test
    public void anAutoSaveOnPauseOutlivesARotation() throws Exception {
        openNewNote("", "typed, then the phone turned");
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected instead of ending the run, and "[]"
        // proves that none occurred; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The latch is counted down only after recreate, so work queued by the rotation's pause
        // runs only once the old activity is gone.
        CountDownLatch busy = AppRun.holdExecutor();
        try {
            AppRun.controller.recreate();
            busy.countDown();
            AppRun.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("[]", crashes.toString());
        assertEquals("typed, then the phone turned", AppRun.notes().get(0).content);
    }

    @Test
    public void ctrlShortcutsSaveShareAndDelete() throws Exception {
        MainActivity activity = openNewNote("Keys", "keyboard text");
        // Ctrl+S stores the note without any dialog being answered.
        activity.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON));
        AppRun.settle();
        assertEquals("keyboard text", AppRun.notes().get(0).content);

        // Ctrl+H wraps a send intent carrying the note text in a chooser.
        activity.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H, 0, KeyEvent.META_CTRL_ON));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("keyboard text", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Ctrl+D asks through the "delete" dialog, and confirming removes the note just saved and
        // returns to the list.
        activity.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D, 0, KeyEvent.META_CTRL_ON));
        AppRun.answer(activity, "delete", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.notes().isEmpty());
        assertTrue(AppRun.pane(activity) instanceof NoteListFragment);
    }
}
