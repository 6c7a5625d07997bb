/*
 * Covers the Settings activity and the preference-driven behaviour of MainActivity. openSettings
 * picks the settings item on the list and then builds Settings from the intent that was started,
 * since Robolectric does not launch started activities itself. The other tests write preferences
 * through AppController before AppRun.launch and check the rows, the biometric gate, exit
 * confirmation and state restored after the statics are cleared. Night mode is read back from the
 * global AppCompatDelegate default.
 */
package com.calbero.onlinenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.biometric.PhoneBiometrics;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.activity.Settings;
import com.calbero.onlinenotepad.fragment.NoteListFragment;
import com.calbero.onlinenotepad.util.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest extends AppTest {
    /**
     * Every key the settings screen must expose; each is looked up in the preference fragment, and
     * a missing one fails with the key as the message.
     */
    private static final String[] KEYS = {"night_theme_new", "theme", "font_size", "sort_by", "export_filename", "show_date",
            "direct_edit", "direct_scroll", "show_dialogs", "skip_exit_confirmation", "biometrics", "cloud_sync", "cloud_sync_link"};

    private Settings openSettings() throws Exception {
        MainActivity main = AppRun.launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Opening settings finishes the list activity, so going back later goes through a new
        // MainActivity.
        assertTrue(main.isFinishing());
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        AppRun.settle();
        return settings;
    }

    @Test
    public void everyPreferenceShowsAndNightModeAppliesAtOnce() throws Exception {
        Settings settings = openSettings();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        for (String key : KEYS) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // callChangeListener runs the preference's listener without storing the value; the strings
        // true and false map to the night and day modes.
        fragment.findPreference("night_theme_new").callChangeListener("true");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        fragment.findPreference("night_theme_new").callChangeListener("false");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void doubleBackAndUpReturnToTheList() throws Exception {
        Settings settings = openSettings();
        // The first back press does not finish; only a second one does, and it starts MainActivity
        // again.
        settings.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(settings.isFinishing());
        settings.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Settings again = openSettings();
        // The home item, the up arrow, finishes at once.
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    @Test
    public void listSettingsChangeTheRows() throws Exception {
        AppRun.app();
        // With the date hidden, the largest size and the monospace theme, a row hides its date and
        // shows the title at 24sp in monospace; at a scaled density of 1.5 that is 36 px.
        AppController.getInstance().getSharedPreferences().edit().putBoolean("show_date", false)
                .putString("font_size", "largest").putString("theme", "monospace").commit();
        AppRun.insertNote("n1", "Title", "text", 1000L);
        MainActivity activity = AppRun.launch();
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.note_date).getVisibility());
        TextView title = row.findViewById(R.id.note_title);
        assertEquals(24f * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
        assertEquals(android.graphics.Typeface.MONOSPACE, title.getTypeface());
    }

    @Test
    public void biometricLockPromptsFirstAndCancelCloses() throws Exception {
        AppRun.app();
        ((ShadowBiometricManager) Shadow.extract(AppRun.app().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        AppController.getInstance().getSharedPreferences().edit().putBoolean("biometrics", true).commit();
        MainActivity locked = AppRun.launch();
        // Until authentication succeeds no pane is shown, so the list stays hidden behind the
        // prompt.
        assertNull(AppRun.pane(locked));
        PhoneBiometrics.succeed(locked);
        AppRun.settle();
        assertTrue(AppRun.pane(locked) instanceof NoteListFragment);

        // A second launch prompts again; cancelling it finishes the activity.
        MainActivity cancelled = AppRun.launch();
        PhoneBiometrics.cancel(cancelled);
        AppRun.settle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void settingsComeBackAfterTheProcessEnds() throws Exception {
        AppRun.app();
        ActivityController<Settings> before = Robolectric.buildActivity(Settings.class).setup();
        Bundle saved = new Bundle();
        // The steps follow the lifecycle order of a real teardown: pause, save state into the
        // bundle, stop, destroy.
        before.pause().saveInstanceState(saved).stop().destroy();
        Settings.prefMain = null; // the process ended, and its statics with it
        // Rebuilt from the saved bundle with the static gone, the screen must still fill the
        // cloud_sync_link summary with the eight-dash text.
        Settings after = Robolectric.buildActivity(Settings.class).setup(saved).get();
        AppRun.settle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) after.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertEquals("--------", fragment.findPreference("cloud_sync_link").getSummary().toString());
    }

    @Test
    public void backOnTheListAsksBeforeExitingUnlessSkipped() throws Exception {
        // With default settings, back on the list opens the exit dialog, and its positive answer
        // finishes the activity.
        MainActivity activity = AppRun.launch();
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.answer(activity, "exit", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // Once skip_exit_confirmation is set, a newly launched activity finishes on the first back
        // press with no dialog.
        AppController.getInstance().getSharedPreferences().edit().putBoolean("skip_exit_confirmation", true).commit();
        MainActivity skipping = AppRun.launch();
        skipping.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(skipping.isFinishing());
    }
}
