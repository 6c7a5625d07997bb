/*
 * Exercises a single note's screen: every test opens the list with one seeded note, taps it, then
 * drives the view through the back dispatcher, menu items, dialogs and document pickers. Each test
 * checks the shown pane, titles, stored notes, started intents or written output. Printing relies
 * on the PhonePrint shadows named in the class config, which record the job and load the WebView
 * page at once. Export feeds picker results back through receiveResult, with output streams
 * registered on the content resolver beforehand. The concurrent-delete test uses the latch from
 * AppRun.holdExecutor to interleave a second dialog with a pending delete.
 */
package com.calbero.onlinenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.fragment.NoteEditFragment;
import com.calbero.onlinenotepad.fragment.NoteListFragment;
import com.calbero.onlinenotepad.fragment.NoteViewFragment;
import com.calbero.onlinenotepad.util.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {PhonePrint.Manager.class, PhonePrint.Renderer.class})
public class NoteViewTest extends AppTest {

    // Seeds one note, n1 titled Shopping, whose body spans two lines and ends in a URL; tapping
    // row 0 opens it, so callers start in whichever pane a tap leads to.
    private MainActivity openNote() throws Exception {
        AppRun.app();
        AppRun.insertNote("n1", "Shopping", "milk\nbread https://example.org", 1000L);
        MainActivity activity = AppRun.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        AppRun.settle();
        return activity;
    }

    @Test
    public void tappingARowShowsTheNoteAndBackReturnsToTheList() throws Exception {
        MainActivity activity = openNote();
        assertTrue(AppRun.pane(activity) instanceof NoteViewFragment);
        assertEquals("milk\nbread https://example.org", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals("Shopping", activity.getTitle().toString());

        TextView text = activity.findViewById(R.id.textView);
        // Two characters past the start of https lies inside the link, so the computed point hits
        // the URL span rather than its edge.
        int link = text.getText().toString().indexOf("https") + 2;
        Layout layout = text.getLayout();
        // Layout coordinates are shifted by the TextView's total padding to become view
        // coordinates; one pixel below the line top keeps the point on the link's line.
        float x = layout.getPrimaryHorizontal(link) + text.getTotalPaddingLeft();
        float y = layout.getLineTop(layout.getLineForOffset(link)) + 1 + text.getTotalPaddingTop();
        // Only an up event is sent, straight to the movement method, where the link's click is
        // handled; the URL is then expected as the data of the started intent.
        text.getMovementMethod().onTouchEvent(text, (Spannable) text.getText(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("https://example.org", shadowOf(activity).getNextStartedActivity().getDataString());

        // Back from the note view returns to the list pane.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.settle();
        assertTrue(AppRun.pane(activity) instanceof NoteListFragment);
    }

    @Test
    public void directEditOpensTheEditorOnTap() throws Exception {
        AppRun.app();
        // Direct edit is stored before openNote launches the activity, so the same tap opens the
        // editor instead of the viewer.
        AppController.getInstance().getSharedPreferences().edit().putBoolean("direct_edit", true).commit();
        MainActivity activity = openNote();
        assertTrue(AppRun.pane(activity) instanceof NoteEditFragment);
    }

    @Test
    public void theViewUsesTheFontAndSizeFromSettings() throws Exception {
        AppRun.app();
        // Serif theme and the largest size must yield the serif typeface at 24sp; getTextSize is
        // in pixels, so 24 is scaled by scaledDensity, for example 48 at a scaled density of 2.
        AppController.getInstance().getSharedPreferences().edit().putString("theme", "serif").putString("font_size", "largest").commit();
        TextView text = openNote().findViewById(R.id.textView);
        assertEquals(Typeface.SERIF, text.getTypeface());
        assertEquals(24 * text.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
    }

    @Test
    public void editAndEditTitle() throws Exception {
        MainActivity activity = openNote();
        shadowOf(activity).clickMenuItem(R.id.action_edit_title);
        AppRun.settle();
        // The title dialog is found by its fragment tag; filling its field and pressing the
        // positive button mirrors typing and confirming.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_title");
        ((EditText) dialog.getDialog().findViewById(R.id.edit_title_input)).setText("Groceries");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // The rename reaches both the stored note and the activity title.
        assertEquals("Groceries", AppRun.notes().get(0).title);
        assertEquals("Groceries", activity.getTitle().toString());

        // Edit opens the editor with the body unchanged, newline and link included.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        AppRun.settle();
        assertTrue(AppRun.pane(activity) instanceof NoteEditFragment);
        assertEquals("milk\nbread https://example.org", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void deleteRemovesTheNoteAndLeaves() throws Exception {
        MainActivity activity = openNote();
        // Confirming the delete dialog removes the only note and returns to the list.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AppRun.answer(activity, "delete", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.notes().isEmpty());
        assertTrue(AppRun.pane(activity) instanceof NoteListFragment);
    }

    @Test
    public void anotherDeleteDialogWhileADeleteRunsLeavesItWhole() throws Exception {
        MainActivity activity = openNote();
        // A second note, n2, is added after launch so it can be opened directly below.
        AppRun.insertNote("n2", "Second", "two", 2000L);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AppRun.settle();
        // The latch is released only after a second delete dialog is up, and only the main looper
        // is idled in between, so the first delete has not finished when n2 is opened.
        CountDownLatch busy = AppRun.holdExecutor();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper rather than settling runs the click's UI work without letting the
        // held delete complete.
        shadowOf(Looper.getMainLooper()).idle();
        // n2 is opened with false as the second argument, and a delete dialog is raised for it but
        // never answered.
        activity.viewEditNote("n2", false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Once released, the first delete ends; it must remove n1 alone: two notes before, one
        // after, n2 kept, and the singular toast shown.
        busy.countDown();
        AppRun.settle();
        assertEquals("n2", AppRun.notes().get(0).filename);
        assertEquals(1, AppRun.notes().size());
        assertEquals(activity.getString(R.string.note_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCopySpeakAndPrint() throws Exception {
        MainActivity activity = openNote();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser whose wrapped target, under EXTRA_INTENT, carries the body as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("milk\nbread https://example.org", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_copy_text);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("milk\nbread https://example.org", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The default locale is marked available and onInit is called with SUCCESS by hand, so the
        // app's TextToSpeech counts as ready before speak is pressed.
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.getDefault());
        shadowOf(AppController.tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        shadowOf(activity).clickMenuItem(R.id.action_speak);
        assertEquals("milk\nbread https://example.org", shadowOf(AppController.tts).getLastSpokenText());

        // Printing hands the note as HTML to the WebView, which the Renderer shadow loads at once;
        // newlines appear as br tags, and the job name is the document string.
        shadowOf(activity).clickMenuItem(R.id.action_print);
        AppRun.settle();
        assertEquals(activity.getString(R.string.document), PhonePrint.lastJobName);
        assertTrue(PhonePrint.lastPage.contains("milk<br>bread"));
    }

    @Test
    public void exportTxtAndPdfWriteThePickedDocuments() throws Exception {
        MainActivity activity = openNote();
        shadowOf(activity).clickMenuItem(R.id.action_export);
        AppRun.settle();
        // Text export asks for one new document named after the title: Shopping plus .txt.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("Shopping.txt", picker.getStringExtra(Intent.EXTRA_TITLE));
        ByteArrayOutputStream txt = new ByteArrayOutputStream();
        Uri txtUri = Uri.parse("content://documents/shopping.txt");
        // The stream is registered for the URI before the result is delivered, so the app's write
        // lands in this buffer.
        shadowOf(activity.getContentResolver()).registerOutputStream(txtUri, txt);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(txtUri));
        AppRun.settle();
        // Each newline of the body is written as a carriage return followed by a line feed.
        assertEquals("milk\r\nbread https://example.org", txt.toString(StandardCharsets.UTF_8));

        shadowOf(activity).clickMenuItem(R.id.action_export_pdf);
        AppRun.settle();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // PDF export asks for a document of type application/pdf.
        assertEquals("application/pdf", picker.getType());
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Uri pdfUri = Uri.parse("content://documents/shopping.pdf");
        shadowOf(activity.getContentResolver()).registerOutputStream(pdfUri, pdf);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pdfUri));
        AppRun.settle();
        // ISO-8859-1 maps each byte to one char, so binary PDF content can be searched as text:
        // the %PDF header, and a FontFile2 entry showing a TrueType font program is embedded.
        assertTrue(pdf.toString(StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertTrue(pdf.toString(StandardCharsets.ISO_8859_1).contains("FontFile2"));
    }
}
