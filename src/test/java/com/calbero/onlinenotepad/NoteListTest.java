/*
 * Drives the note list of MainActivity under Robolectric: tests seed notes, launch the activity
 * through AppRun, then act on the list by touch, menu items, the contextual bar or the search
 * field. They check what the adapter holds, the action mode's title, the clipboard, toasts, the
 * stored notes and written files. Preferences and notes are written before the launch, and actions
 * are mostly followed by AppRun.settle before asserting. Export goes through PhoneDocuments, which
 * is registered as a content provider before the activity starts.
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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.adapter.NoteRecyclerAdapter;
import com.calbero.onlinenotepad.fragment.NoteViewFragment;
import com.calbero.onlinenotepad.util.AppController;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NoteListTest extends AppTest {

    /**
     * Seeds three notes whose title order and time order differ, so each sort mode gives a
     * distinct row order: a is banana at 3000, b is Apple at 1000, c is cherry at 2000. commit
     * writes synchronously, so sort_by is already stored when the activity is launched.
     */
    private MainActivity launchWithNotes(String sortBy) throws Exception {
        AppRun.app();
        AppController.getInstance().getSharedPreferences().edit().putString("sort_by", sortBy).commit();
        AppRun.insertNote("a", "banana", "yellow fruit", 3000L);
        AppRun.insertNote("b", "Apple", "red fruit", 1000L);
        AppRun.insertNote("c", "cherry", "small fruit", 2000L);
        return AppRun.launch();
    }

    /**
     * Returns the adapter's filenames field as it stands, so assertions compare note file names in
     * list order rather than row texts.
     */
    private static List<String> shown(MainActivity activity) {
        return ((NoteRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter()).filenames;
    }

    /**
     * Reads the text of appcompat's contextual bar, which is how the singular and plural selection
     * strings are told apart.
     */
    private static String actionModeTitle(MainActivity activity) {
        return ((ActionBarContextView) activity.findViewById(androidx.appcompat.R.id.action_mode_bar)).getTitle().toString();
    }

    /** Picks the item of the action mode's menu, as a tap on its button or in its overflow does. */
    private static void cabClick(MainActivity activity, int itemId) throws Exception {
        // The delegate keeps its action mode in a non-public field, so reflection is used to reach
        // its menu; if that field is renamed, getDeclaredField throws and every test calling this
        // fails.
        java.lang.reflect.Field field = activity.getDelegate().getClass().getDeclaredField("mActionMode");
        field.setAccessible(true);
        ((androidx.appcompat.view.ActionMode) field.get(activity.getDelegate())).getMenu().performIdentifierAction(itemId, 0);
        AppRun.settle();
    }

    /**
     * Simulates a long press at the row's centre; getX and getY are relative to the parent, which
     * is the RecyclerView that receives the events.
     */
    private static void longPress(View row) throws Exception {
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper is advanced past the long-press timeout with 100 ms to spare, so the
        // pending long-press check fires while the finger is still down; releasing earlier would
        // count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The up event keeps the gesture's down time, so both events belong to one press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle();
    }

    @Test
    public void sortOrders() throws Exception {
        // Date order is newest first: a at 3000, c at 2000, b at 1000.
        assertEquals(Arrays.asList("a", "c", "b"), shown(launchWithNotes("date")));
    }

    @Test
    public void sortOrdersReversedAndByName() throws Exception {
        MainActivity activity = launchWithNotes("date-reversed");
        // Date-reversed is oldest first: b, c, a.
        assertEquals(Arrays.asList("b", "c", "a"), shown(activity));
        // By name, Apple, banana and cherry give b, a, c, and reversed c, a, b; each mode is read
        // by a fresh launch after the preference changes.
        for (String[] order : new String[][]{{"name", "b", "a", "c"}, {"name-reversed", "c", "a", "b"}}) {
            AppController.getInstance().getSharedPreferences().edit().putString("sort_by", order[0]).commit();
            MainActivity again = AppRun.launch();
            assertEquals(Arrays.asList(order[1], order[2], order[3]), shown(again));
        }
    }

    @Test
    public void searchFiltersByTitleIgnoringCaseAndClearingRestores() throws Exception {
        MainActivity activity = launchWithNotes("date");
        MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Submitting is off, so the filter runs on the typed text alone; APP matches Apple only by
        // ignoring case, leaving note b.
        search.setQuery("APP", false);
        AppRun.settle();
        assertEquals(Arrays.asList("b"), shown(activity));
        // An empty query brings back all three notes.
        search.setQuery("", false);
        AppRun.settle();
        assertEquals(3, shown(activity).size());
    }

    @Test
    public void longPressSelectsAndTapTogglesInsteadOfOpening() throws Exception {
        MainActivity activity = launchWithNotes("date");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // In date order child 0 is note a; the long press starts the action mode with it alone, so
        // the title is the singular string and the row is marked activated.
        longPress(list.getChildAt(0));
        assertEquals(activity.getString(R.string.cab_note_selected), actionModeTitle(activity));
        assertTrue(list.getChildAt(0).isActivated());

        // While the action mode is open a tap adds the row to the selection: the title turns
        // plural and no note view replaces the list.
        list.getChildAt(1).performClick();
        AppRun.settle();
        assertEquals(activity.getString(R.string.cab_notes_selected), actionModeTitle(activity));
        assertTrue(!(AppRun.pane(activity) instanceof NoteViewFragment));
    }

    @Test
    public void selectAllThenCopyAndDelete() throws Exception {
        MainActivity activity = launchWithNotes("date");
        // Start selection selects every note at once, so with three notes the title is plural
        // straight away.
        shadowOf(activity).clickMenuItem(R.id.action_start_selection);
        AppRun.settle();
        assertEquals(activity.getString(R.string.cab_notes_selected), actionModeTitle(activity));

        // The clip's first item holds banana's text, the first note in date order.
        cabClick(activity, R.id.action_copy_text);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("yellow fruit", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Selection is started again before deleting, so the delete acts on all three notes.
        shadowOf(activity).clickMenuItem(R.id.action_start_selection);
        AppRun.settle();
        cabClick(activity, R.id.action_delete);
        // The delete dialog, tagged delete, must be confirmed; after that the store is empty, the
        // plural toast shows and the empty view is visible.
        AppRun.answer(activity, "delete", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.notes().isEmpty());
        assertEquals(activity.getString(R.string.notes_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void exportWritesOneTxtANoteIntoThePickedFolder() throws Exception {
        // PhoneDocuments is registered before the launch so the tree URI returned below resolves
        // to it; its onCreate also clears what earlier tests wrote.
        Robolectric.setupContentProvider(PhoneDocuments.class, PhoneDocuments.AUTHORITY);
        MainActivity activity = launchWithNotes("date");
        shadowOf(activity).clickMenuItem(R.id.action_start_selection);
        AppRun.settle();
        cabClick(activity, R.id.action_export);
        // Export over a selection asks for a folder, not for a single file.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Returning the tree makes the app create one document per note; PhoneDocuments stores
        // each under its display name when its stream closes, so the note titled banana lands as
        // banana.txt.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PhoneDocuments.TREE));
        AppRun.settle();
        assertEquals("yellow fruit", PhoneDocuments.written.get("banana.txt"));
        assertEquals("red fruit", PhoneDocuments.written.get("Apple.txt"));
        // Three notes give exactly three files.
        assertEquals(3, PhoneDocuments.written.size());
    }

    @Test
    public void selectAllWithNoNotesSaysSo() throws Exception {
        // No notes are inserted, and the toast is checked with no settle in between, so it must
        // appear while the click itself is handled.
        MainActivity activity = AppRun.launch();
        shadowOf(activity).clickMenuItem(R.id.action_start_selection);
        assertEquals(activity.getString(R.string.no_notes_to_select), ShadowToast.getTextOfLatestToast());
    }
}
