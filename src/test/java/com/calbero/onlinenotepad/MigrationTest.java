/*
 * Seeds the files directory with a file named by a number and an unrelated .txt file, clears the
 * migration flag and registers PhoneDocuments under the "media" authority. It then launches
 * MainActivity and waits for the "migration_dialog" fragment to disappear. The test checks that
 * only the numbered file became a note and was deleted, that a backup copy was written under
 * Download/OnlineNotepadBackup, and that the success toast appeared.
 */
package com.calbero.onlinenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.util.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MigrationTest extends AppTest {

    @Test
    public void legacyFilesMoveIntoTheDatabaseUnderTheProgressDialog() throws Exception {
        // The file name becomes the note's filename, and the title is the first 30 characters of
        // the first line plus "...": "A legacy note from the old app" is exactly 30 characters.
        File legacy = new File(AppRun.app().getFilesDir(), "1700000000");
        Files.write(legacy.toPath(), "A legacy note from the old app version\nsecond line".getBytes(StandardCharsets.UTF_8));
        File other = new File(AppRun.app().getFilesDir(), "notes.txt");
        Files.write(other.toPath(), "not a note".getBytes(StandardCharsets.UTF_8));
        // With the flag cleared, the next launch runs the migration.
        AppController.getInstance().putMigration(false);
        Robolectric.setupContentProvider(PhoneDocuments.class, "media");

        MainActivity activity = (MainActivity) AppRun.launcher(null).setup().get();
        AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("migration_dialog") == null);
        // The fragment is gone by now, so this checks that a dialog holding migration_message was
        // shown at some point.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.migration_message) != null));

        assertTrue(AppController.getInstance().isMigrationCompleted());
        NotesEntity note = AppRun.notes().get(0);
        assertEquals("1700000000", note.filename);
        assertEquals("A legacy note from the old app...", note.title);
        // The stored content gains a newline after each line, including the last, while the backup
        // keeps the file's original text.
        assertEquals("A legacy note from the old app version\nsecond line\n", note.content);
        assertFalse(legacy.exists());
        assertTrue(other.exists());
        assertEquals("A legacy note from the old app version\nsecond line", PhoneDocuments.written.entrySet().stream()
                .filter(e -> e.getKey().startsWith("Download/OnlineNotepadBackup/note_1700000000_")).findFirst().get().getValue());
        assertEquals(activity.getString(R.string.migration_success), ShadowToast.getTextOfLatestToast());
    }
}
