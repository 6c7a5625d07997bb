/*
 * Checks MainActivity's toolbar menu, its dynamic shortcut, the keyboard shortcuts and the
 * two-pane layout on large screens. Menu items that open pages are compared by the action and data
 * of the next started intent, while dialogs are read through ShadowDialog or found by fragment
 * tag. Each test launches a fresh activity through AppRun.
 */
package com.calbero.onlinenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.fragment.NoteEditFragment;
import com.calbero.onlinenotepad.fragment.NoteListFragment;
import com.calbero.onlinenotepad.fragment.NoteViewFragment;
import com.calbero.onlinenotepad.fragment.WelcomeFragment;
import com.calbero.onlinenotepad.util.AppController;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MenuTest extends AppTest {

    /**
     * Returns the action and the data URI of the intent the item started, separated by a space; it
     * throws NullPointerException if the item started nothing.
     */
    private static String opened(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    /**
     * Sends a key-down with Ctrl held as a shortcut event, the way a hardware keyboard would, then
     * lets the resulting work run.
     */
    private static void ctrl(MainActivity activity, int key) throws Exception {
        activity.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, KeyEvent.META_CTRL_ON));
        AppRun.settle();
    }

    @Test
    public void linksTokenAndAbout() throws Exception {
        AppRun.app();
        // A known password key is stored before launch so the personal page link can be checked
        // for it.
        AppController.getInstance().putPasswordKey("9f3ac2e1");
        MainActivity activity = AppRun.launch();
        assertEquals("android.intent.action.VIEW https://cloud-pages.example/help.htm", opened(activity, R.id.action_help));
        assertEquals("android.intent.action.VIEW https://cloud-pages.example/privacy_policy.htm", opened(activity, R.id.policy));
        // The personal page link carries the device id as u and the stored password key as p.
        assertEquals("android.intent.action.VIEW https://cloud-pages.example/?u=" + AppRun.DEVICE_ID + "&p=9f3ac2e1",
                opened(activity, R.id.action_page));
        assertTrue(opened(activity, R.id.action_others).startsWith("android.intent.action.VIEW https://play.google.com/"));
        // The feedback address is percent-encoded in the mailto URI, with "@" written as %40.
        assertEquals("android.intent.action.SENDTO mailto:support%40example.com", opened(activity, R.id.action_feedback));

        // The Token item shows a plain dialog whose text is the device id.
        shadowOf(activity).clickMenuItem(R.id.action_token);
        Dialog token = ShadowDialog.getLatestDialog();
        assertEquals(AppRun.DEVICE_ID, ((TextView) token.findViewById(R.id.token_dialog)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        AppRun.settle();
        // About is shown as a DialogFragment under the tag "about", and its message begins with a
        // version line.
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("about");
        assertTrue(((TextView) about.getDialog().findViewById(R.id.dialogMessage)).getText().toString().startsWith("v. 4.5-google\n"));
    }

    @Test
    public void supportShowsInRussianOnly() throws Exception {
        MaterialToolbar toolbar = AppRun.launch().findViewById(R.id.toolbar);
        // Under the default locale the support item is hidden, while an activity launched after
        // switching to Russian shows it; the finally block resets the default to US even if the
        // assertion fails.
        assertTrue(!toolbar.getMenu().findItem(R.id.action_support).isVisible());
        Locale.setDefault(new Locale("ru"));
        try {
            toolbar = AppRun.launch().findViewById(R.id.toolbar);
            assertTrue(toolbar.getMenu().findItem(R.id.action_support).isVisible());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void theCloudShortcutOpensThePrivatePage() throws Exception {
        AppRun.app();
        AppController.getInstance().putPasswordKey("9f3ac2e1");
        MainActivity activity = AppRun.launch();
        // Launching registers exactly one dynamic shortcut, labelled Cloud, whose intent data
        // carries the same u and p pair but on a different host than the menu's page link.
        List<ShortcutInfo> shortcuts = activity.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("Cloud", shortcuts.get(0).getShortLabel().toString());
        assertEquals("https://onlinenote.example/?u=" + AppRun.DEVICE_ID + "&p=9f3ac2e1", shortcuts.get(0).getIntent().getDataString());
    }

    @Test
    public void keyboardShortcuts() throws Exception {
        AppRun.app();
        AppRun.insertNote("n1", "Title", "text", 1000L);
        MainActivity activity = AppRun.launch();
        // Ctrl+N from the list opens the editor.
        ctrl(activity, KeyEvent.KEYCODE_N);
        assertTrue(AppRun.pane(activity) instanceof NoteEditFragment);

        // A second activity keeps the note view apart from the editor just opened; passing false
        // makes viewEditNote open the view instead of the editor.
        MainActivity viewing = AppRun.launch();
        viewing.viewEditNote("n1", false);
        AppRun.settle();
        // In the view, Ctrl+H shares through a chooser, Ctrl+D shows the "delete" confirmation and
        // Ctrl+E switches to the editor.
        ctrl(viewing, KeyEvent.KEYCODE_H);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewing).getNextStartedActivity().getAction());
        ctrl(viewing, KeyEvent.KEYCODE_D);
        assertTrue(viewing.getSupportFragmentManager().findFragmentByTag("delete") != null);
        ctrl(viewing, KeyEvent.KEYCODE_E);
        assertTrue(AppRun.pane(viewing) instanceof NoteEditFragment);
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPanesKeepTheListBesideTheWelcomeViewAndEditor() throws Exception {
        // The "large" qualifier selects the layout tagged main-layout-large, where the list stays
        // in R.id.noteList and the other pane shows the welcome screen, the note view or the
        // editor.
        AppRun.app();
        AppRun.insertNote("n1", "Title", "text", 1000L);
        MainActivity activity = AppRun.launch();
        assertEquals("main-layout-large", activity.findViewById(R.id.layoutMain).getTag());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.noteList) instanceof NoteListFragment);
        assertTrue(AppRun.pane(activity) instanceof WelcomeFragment);

        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Clicking the first row opens the view in the side pane, and back returns that pane to
        // the welcome screen while the list stays.
        AppRun.settle();
        assertTrue(AppRun.pane(activity) instanceof NoteViewFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.settle();
        assertTrue(AppRun.pane(activity) instanceof WelcomeFragment);
        ctrl(activity, KeyEvent.KEYCODE_N);
        assertTrue(AppRun.pane(activity) instanceof NoteEditFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.settle();
        assertTrue(AppRun.pane(activity) instanceof WelcomeFragment);

        // The welcome pane's own button also starts a new note, and the list remains beside it.
        activity.findViewById(R.id.button_floating_action_welcome).performClick();
        AppRun.settle();
        assertTrue(AppRun.pane(activity) instanceof NoteEditFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.noteList) instanceof NoteListFragment);
    }
}
