/*
 * Covers importing text documents chosen in the system document picker, naming exported files, and
 * receiving text shared from another app. Picked files are served by registering streams on the
 * shadow content resolver under content URIs, then delivered as the activity result for the intent
 * that the Import item started. AppRun.settle lets the import finish before the stored notes are
 * read.
 */
package com.calbero.onlinenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.fragment.NoteEditFragment;
import com.calbero.onlinenotepad.fragment.NoteViewFragment;
import com.calbero.onlinenotepad.util.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImportExportTest extends AppTest {

    /**
     * Builds a picker result with one URI per text, each backed by that text's UTF-8 bytes; for
     * example, two texts become documents 0 and 1. The first item creates the ClipData and later
     * ones are appended, so with no texts the intent carries no clip at all.
     */
    private static Intent picked(MainActivity activity, String... texts) {
        ClipData clip = null;
        for (int i = 0; i < texts.length; i++) {
            Uri uri = Uri.parse("content://com.example.documents/document/" + i);
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(texts[i].getBytes(StandardCharsets.UTF_8)));
            ClipData.Item item = new ClipData.Item(uri);
            if (clip == null) {
                clip = new ClipData("files", new String[]{"text/plain"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        return result;
    }

    /**
     * Clicks Import and checks that the started intent opens documents with multiple selection
     * allowed; the result must answer this same intent.
     */
    private static Intent importFrom(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_import);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        return picker;
    }

    @Test
    public void importTurnsEachFileIntoANoteTitledByItsFirstLine() throws Exception {
        MainActivity activity = AppRun.launch();
        Intent picker = importFrom(activity);
        // The second file's first line holds markup, and the expected "Bold title" shows that tags
        // are stripped from the title while the content keeps the whole text.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked(activity, "Plain title\nbody", "<b>Bold</b> title\nmore"));
        AppRun.settle();
        List<NotesEntity> notes = AppRun.notes();
        // The import order is not asserted, so the notes are sorted by title before checking.
        notes.sort(Comparator.comparing(n -> n.title));
        assertEquals("Bold title", notes.get(0).title);
        assertEquals("Plain title", notes.get(1).title);
        assertEquals("Plain title\nbody", notes.get(1).content);
        assertEquals(activity.getString(R.string.notes_imported_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatArrivesInPartsIsImportedWhole() throws Exception {
        MainActivity activity = AppRun.launch();
        Intent picker = importFrom(activity);
        Uri uri = Uri.parse("content://com.example.documents/document/parts");
        // SequenceInputStream serves the first stream's bytes and then the second's, so a single
        // read can return only the first part; the note must still hold both. The URI is delivered
        // through setData instead of ClipData.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new SequenceInputStream(
                new ByteArrayInputStream("First part\n".getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream("second part".getBytes(StandardCharsets.UTF_8))));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        AppRun.settle();
        assertEquals("First part\nsecond part", AppRun.notes().get(0).content);
    }

    @Test
    public void anEmptyFileGivesTheErrorToast() throws Exception {
        MainActivity activity = AppRun.launch();
        Intent picker = importFrom(activity);
        // One empty document yields no note and the error toast instead of the success toast.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked(activity, ""));
        AppRun.settle();
        assertTrue(AppRun.notes().isEmpty());
        assertEquals(activity.getString(R.string.error_importing_notes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportNamesFollowTheExportFilenameSetting() throws Exception {
        AppRun.app();
        // The slash, colon and question mark in the title are dropped from every expected name, so
        // "A/B: plan?" becomes "AB plan".
        AppRun.insertNote("n1", "A/B: plan?", "text", 1000L);
        MainActivity activity = AppRun.launch();
        // Each pair is a setting value and a regex for the suggested file name; the timestamp part
        // is four year digits followed by four two-digit fields.
        String[][] rules = {{"text-only", "AB plan\\.txt"}, {"text-timestamp", "AB plan_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.txt"},
                {"timestamp-text", "\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d_AB plan\\.txt"}};
        for (String[] rule : rules) {
            AppController.getInstance().getSharedPreferences().edit().putString("export_filename", rule[0]).commit();
            activity.exportNote("n1");
            AppRun.settle();
            // Each pass reads EXTRA_TITLE from the next intent the export started, consuming one
            // started intent per setting.
            String name = shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE);
            assertTrue(rule[0] + ": " + name, name.matches(rule[1]));
        }
    }

    @Test
    public void textSharedToTheAppIsSavedAsANewNote() throws Exception {
        AppRun.app();
        // A plain-text share aimed at this package should open MainActivity in the editor, filled
        // with the shared text.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(AppRun.app().getPackageName())
                .putExtra(Intent.EXTRA_TEXT, "shared from another app");
        MainActivity activity = (MainActivity) AppRun.launcher(share).setup().get();
        AppRun.settle();
        assertTrue(AppRun.pane(activity) instanceof NoteEditFragment);
        assertEquals("shared from another app", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving a shared note goes through the "save" dialog, and confirming it opens the note
        // view.
        AppRun.answer(activity, "save", DialogInterface.BUTTON_POSITIVE);
        AppRun.waitFor(() -> AppRun.pane(activity) instanceof NoteViewFragment);
        assertEquals("shared from another app", AppRun.notes().get(0).content);
    }
}
