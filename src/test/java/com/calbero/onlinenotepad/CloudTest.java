/*
 * Exercises cloud sync against the notes server that AppRun starts before and stops after each
 * test, while the test's own API calls act as a second device under the TABLET id. Helpers run
 * those calls on a one-thread executor and block until the body arrives, and AppRun.waitFor and
 * settle let the app's own jobs finish before anything is asserted. The tests cover creating the
 * user on first start, upload and download with a linked account, deletions in both directions,
 * switching cloud sync off and on, and linking and unlinking an account from Settings.
 */
package com.calbero.onlinenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.activity.Settings;
import com.calbero.onlinenotepad.api.ApiService;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.fragment.NoteListFragment;
import com.calbero.onlinenotepad.model.UserResponse;
import com.calbero.onlinenotepad.util.AppController;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud jobs against the notes server stand-in; the test also plays a second device of the
 * same account.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudTest extends AppTest {
    /**
     * Device id the test uses to act as another device of the same user.
     */
    private static final String TABLET = "tablet0000001";
    /**
     * Account name linked on both devices so that their notes are shared.
     */
    private static final String ACCOUNT = "me@example.com";

    @Before
    public void startServer() throws Exception {
        AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stopServer();
    }

    /** The test's own calls to the server, off the main thread as the app's are. */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();

    /**
     * Builds and executes the Retrofit call synchronously on the NETWORK thread and waits for it.
     * It returns the response body, which Retrofit leaves null for a non-2xx response; a failure
     * inside the call comes back wrapped in an ExecutionException from get().
     */
    private static <T> T server(Callable<retrofit2.Call<T>> call) throws Exception {
        return NETWORK.submit(() -> call.call().execute().body()).get();
    }

    private static ApiService api() {
        return AppController.getInstance().getApiService();
    }

    /**
     * Reads the body as a JSON array of the device's notes and returns the one whose uuid matches,
     * or null when none does.
     */
    private static JsonObject serverNote(String device, String email, String uuid) throws Exception {
        for (JsonElement note : server(() -> api().getNotes(device, email)).getAsJsonArray()) {
            if (note.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                return note.getAsJsonObject();
            }
        }
        return null;
    }

    private static MainActivity startSignedIn() throws Exception {
        MainActivity activity = AppRun.launch();
        // Waits until the login key is no longer "error", the value the app holds after cloud sync
        // is switched off (see the cloud-off test).
        AppRun.waitFor(() -> !"error".equals(AppController.getInstance().getLoginKey()));
        return activity;
    }

    private static Settings openSettings() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Lets the preference screen's startup work run before the test reads it.
        AppRun.settle();
        return settings;
    }

    private static PreferenceFragmentCompat preferences(Settings settings) {
        // The cast assumes the fragment placed in R.id.settings is the preference screen.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void theFirstStartCreatesTheServerUserAndStoresItsKeys() throws Exception {
        startSignedIn();
        // Asking the server again for the same device id must return the same keys the app stored
        // on first start.
        UserResponse user = server(() -> api().createOrCheckUser(AppRun.DEVICE_ID, "null"));
        assertEquals(user.getLogin(), AppController.getInstance().getLoginKey());
        assertEquals(user.getPassword(), AppController.getInstance().getPasswordKey());
    }

    @Test
    public void savedNotesGoUpAndTheLinkedAccountsNotesComeDown() throws Exception {
        // The application is created first so that AppController.getInstance() is available; the
        // preferences are then committed before launch, so the app starts linked to ACCOUNT and
        // with save dialogs off.
        AppRun.app();
        AppController.getInstance().getSharedPreferences().edit().putString("cloud_sync_acc", ACCOUNT)
                .putBoolean("show_dialogs", false).commit();
        MainActivity activity = startSignedIn();
        // The tablet registers, links the same account and uploads a note, which the phone should
        // download on its next sync.
        server(() -> api().createOrCheckUser(TABLET, "null"));
        server(() -> api().linkAccount(TABLET, ACCOUNT));
        server(() -> api().updateNote(TABLET, "tablet-note", "Tablet", "written on the tablet", "2026-01-02 03:04:05", 1));

        // With show_dialogs off, Save stores the new note without asking.
        activity.findViewById(R.id.button_floating_action).performClick();
        AppRun.settle();
        ((android.widget.EditText) activity.findViewById(R.id.editText1)).setText("written on the phone");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Waits until both the phone's own note and the downloaded tablet note are stored locally
        // and marked synced.
        AppRun.waitFor(() -> AppRun.notes().size() == 2 && AppRun.notes().stream().allMatch(n -> n.isSynced));
        NotesEntity phoneNote = AppRun.notes().stream().filter(n -> !n.filename.equals("tablet-note")).findFirst().get();
        // The local filename is the note's uuid on the server; an empty email reads the phone's
        // own notes.
        assertEquals("written on the phone", serverNote(AppRun.DEVICE_ID, "", phoneNote.filename).get("text").getAsString());
        assertEquals("written on the tablet", AppRun.notes().stream().filter(n -> n.filename.equals("tablet-note"))
                .findFirst().get().content);
    }

    @Test
    public void deletesTravelBothWays() throws Exception {
        MainActivity activity = startSignedIn();
        // Two notes are put on the server under the phone's own device id, and a list refresh
        // pulls them down.
        server(() -> api().updateNote(AppRun.DEVICE_ID, "gone-here", "Here", "deleted on the phone", "2026-01-02 03:04:05", 1));
        server(() -> api().updateNote(AppRun.DEVICE_ID, "gone-there", "There", "deleted elsewhere", "2026-01-02 03:04:05", 1));
        ((NoteListFragment) AppRun.pane(activity)).onRefresh();
        AppRun.waitFor(() -> AppRun.notes().size() == 2);

        // A local delete leaves the note on the server with its status set to "deleted" rather
        // than removing it.
        activity.getNoteDeletionUtils().deleteNotes(new java.util.ArrayList<>(java.util.Collections.singletonList("gone-here")));
        AppRun.settle();
        assertEquals("deleted", serverNote(AppRun.DEVICE_ID, "", "gone-here").get("status").getAsString());

        server(() -> api().createOrCheckUser(TABLET, "null"));
        // A delete sent under the second device id for the same uuid must also remove the note
        // locally on the next refresh.
        server(() -> api().deleteNote(TABLET, "gone-there"));
        ((NoteListFragment) AppRun.pane(activity)).onRefresh();
        AppRun.waitFor(() -> AppRun.notes().isEmpty());
    }

    @Test
    public void cloudOffDeactivatesTheUserAndOnCreatesItAgain() throws Exception {
        startSignedIn();
        ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class).setup();
        AppRun.settle();
        Settings settings = screen.get();
        androidx.preference.SwitchPreferenceCompat cloud = preferences(settings).findPreference("cloud_sync");
        cloud.performClick();
        AppRun.waitFor(() -> "error".equals(AppController.getInstance().getLoginKey()));
        assertEquals("---", AppController.getInstance().getPasswordKey());
        assertEquals("User not found", server(() -> api().deactivateUser(AppRun.DEVICE_ID)).getMessage());

        cloud.performClick();
        // Up leaves the screen before its delayed sync starts.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // The screen is destroyed, then the main looper is advanced 400 ms so any callbacks posted
        // within that window run after the activity is gone; the user must still be recreated.
        screen.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        AppRun.waitFor(() -> !"error".equals(AppController.getInstance().getLoginKey()));
        // A successful linkAccount shows that the server knows the device again.
        assertEquals("success", server(() -> api().linkAccount(AppRun.DEVICE_ID, "")).getStatus());
    }

    @Test
    public void linkingAnAccountShowsItAsTheSubtitleAndUnlinkingClearsIt() throws Exception {
        startSignedIn();
        Settings settings = openSettings();
        // The link preference starts an account picker, and the result returns ACCOUNT as the
        // chosen name.
        preferences(settings).findPreference("cloud_sync_link").performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        server(() -> api().createOrCheckUser(TABLET, "null"));
        server(() -> api().linkAccount(TABLET, ACCOUNT));
        server(() -> api().updateNote(TABLET, "tablet-note", "Tablet", "shared by the account", "2026-01-02 03:04:05", 1));
        // The tablet's note arriving locally shows that the link took effect.
        AppRun.waitFor(() -> AppRun.notes().size() == 1);
        MaterialToolbar toolbar = AppRun.launch().findViewById(R.id.toolbar);
        // A fresh MainActivity shows the linked account as the toolbar subtitle.
        assertEquals(ACCOUNT, toolbar.getSubtitle().toString());

        Settings again = openSettings();
        // Clicking the preference while linked unlinks at once; no picker result is delivered.
        preferences(again).findPreference("cloud_sync_link").performClick();
        AppRun.settle();
        assertFalse(AppController.getInstance().isCloudLink());
        toolbar = AppRun.launch().findViewById(R.id.toolbar);
        // A null subtitle and an empty one both count as cleared.
        assertEquals("", String.valueOf(toolbar.getSubtitle() == null ? "" : toolbar.getSubtitle()));
        // After unlinking, the server no longer lists the tablet note for this device under the
        // account.
        AppRun.waitFor(() -> serverNote(AppRun.DEVICE_ID, ACCOUNT, "tablet-note") == null);
    }
}
