package com.calbero.onlinenotepad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.util.AppController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the app in Robolectric the way a phone does: a device id, then the Application from the
 * manifest, then the launcher activity. Also starts the notes server stand-in in its own process.
 * Test classes that use it are @LazyApplication(ON), so the device id is there before the app.
 */
public final class AppRun {
    public static final String DEVICE_ID = "a1b2c3d4e5f6a7b8";
    private static Process server;
    /** The controller of the last launched activity, for its lifecycle. */
    public static ActivityController<? extends Activity> controller;

    private AppRun() {
    }

    /**
     * Ends the test's process: the app terminates and WorkManager's process-wide instance goes,
     * as they would when a phone's process ends.
     */
    public static void endProcess() throws Exception {
        if (AppController.getInstance() != null) {
            WorkManager.getInstance(AppController.getInstance()).cancelAllWork();
            AppController.getInstance().onTerminate();
        }
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field instance = WorkManagerImpl.class.getDeclaredField(name);
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static Application app() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, DEVICE_ID);
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent, resolved by the package manager from the manifest. */
    public static ActivityController<? extends Activity> launcher(Intent extra) throws Exception {
        Application app = app();
        Intent intent = extra != null ? extra : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String activity = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), intent);
    }

    public static MainActivity launch() throws Exception {
        controller = launcher(null).setup();
        MainActivity activity = (MainActivity) controller.get();
        settle();
        return activity;
    }

    /** Runs the main looper and the background executor until both are quiet. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Future<?> queued = AppController.getInstance().getExecutor().submit(() -> { });
            long end = System.currentTimeMillis() + 20000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue("executor still busy", System.currentTimeMillis() < end);
                Thread.sleep(queued.isDone() ? 0 : 5);
            } while (!queued.isDone());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Keeps the background executor busy, so work queued behind it waits until the latch is counted down. */
    public static CountDownLatch holdExecutor() {
        CountDownLatch busy = new CountDownLatch(1);
        AppController.getInstance().getExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        return busy;
    }

    /** Waits, running the main looper, until the condition holds (WorkManager's threads, the server). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        settle();
    }

    public static List<NotesEntity> notes() throws Exception {
        return AppController.getInstance().getExecutor().submit(() -> AppController.getInstance().getDatabase()
                .notesDao().getAllNotesSync()).get();
    }

    public static void insertNote(String filename, String title, String content, long lastModified) throws Exception {
        AppController.getInstance().getExecutor().submit(() -> AppController.getInstance().getDatabase().notesDao()
                .insert(new NotesEntity(title, content, lastModified, false, filename))).get();
    }

    /** Presses a button of the dialog fragment shown under the tag, as the user would. */
    public static void answer(MainActivity activity, String tag, int button) throws Exception {
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        settle();
    }

    public static Fragment pane(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.noteViewEdit);
    }

    /** Starts the notes server stand-in on 127.0.0.1:443, where the run's hosts file sends its name. */
    public static void startServer() throws Exception {
        if (server != null) {
            return;
        }
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("stubs.classes"), "notesserver.NotesServer", "443",
                System.getProperty("stubs.keystore"), System.getProperty("stubs.keystore.password"))
                .inheritIO().start();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (java.io.IOException e) {
                assertTrue("server did not start", System.currentTimeMillis() < end && server.isAlive());
                Thread.sleep(100);
            }
        }
    }

    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }
}
