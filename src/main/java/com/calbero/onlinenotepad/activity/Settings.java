/*
 * Shows the app's settings screen and returns to MainActivity with a refresh extra, either from
 * the toolbar up button or on a second back press within two seconds. The nested fragment reacts
 * to preference changes: the sort order sends a local LIST_NOTES broadcast, the theme choice sets
 * the app-wide night mode, and two switches for cloud sync and account linking call CloudFunctions
 * and enable or disable each other. The activity keeps the default SharedPreferences and an editor
 * in static fields that the fragment reads and writes, so the activity must set them before the
 * fragment uses them. Linking opens the system account picker, and its result either stores or
 * clears the chosen account.
 */
package com.calbero.onlinenotepad.activity;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.util.CloudFunctions;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.Objects;

public class Settings extends AppCompatActivity{

    /**
     * Set by the first back press and cleared by a runnable posted for 2000 ms later; a second
     * press while it is true leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Account name last read from preferences, or "--------" when none is stored; it is shown as
     * the link switch's summary.
     */
    public static String noteAcc;
    /**
     * Reassigned from prefMain.edit() before each write in the fragment.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Static so the nested fragment can read the preferences without holding a reference to this
     * activity.
     */
    public static SharedPreferences prefMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, which creates a restored SettingsFragment, because
        // SettingsFragment reads prefMain through this static field.
        prefMain = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Uses replace rather than add, so a fragment restored on recreation is swapped for a
        // fresh one and the container holds a single SettingsFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        MaterialToolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // requireNonNull would throw without an action bar; setSupportActionBar above supplies one
        // from the toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);

        // Using onBackPressedDispatcher with a callback
        OnBackPressedCallback onBackPressedCallback = getOnBackPressedCallback();
        // Tied to this activity's lifecycle and enabled from the start, so it replaces the default
        // back behaviour of simply finishing.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    private OnBackPressedCallback getOnBackPressedCallback() {
        return new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A second press within the 2000 ms window leaves the screen the same way the up
                // button does.
                if (doubleBackToExitPressedOnce) {
                    Intent intent = new Intent(Settings.this, MainActivity.class);
                    intent.putExtra("refresh", true);
                    // CLEAR_TOP reuses an existing MainActivity in the task and finishes the
                    // activities above it; the refresh extra is passed along to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(getApplicationContext(), getString(R.string.press_twice), Toast.LENGTH_SHORT).show();

                    // Example: presses at 0 ms and 1500 ms leave the screen, but presses at 0 ms
                    // and 2500 ms each show the toast, because the flag was reset at 2000 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow leaves at once, without the double-press check.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(Settings.this, MainActivity.class);
            intent.putExtra("refresh", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        private static final String TAG = "SettingsFragment";

        /**
         * Registered in a field initializer, so registration happens while the fragment is being
         * created and before it starts, as the result API requires.
         */
        private final ActivityResultLauncher<Intent> linkLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            // A null name is still written and the link flag still set, but
                            // updateAcc is called only for a non-null name.
                            String selectedAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                            Log.d(TAG, "Account selected: " + (selectedAccount != null ? selectedAccount : "null"));
                            editor = prefMain.edit();
                            editor.putString("cloud_sync_acc", selectedAccount);
                            editor.putBoolean("cloud_sync_link", true);
                            editor.apply();
                            Preference linkPref = findPreference("cloud_sync_link");
                            if (linkPref != null) {
                                // apply updates the in-memory preferences at once, so this reads
                                // the new name; a null name was stored as a removal and shows as
                                // "--------".
                                linkPref.setSummary(prefMain.getString("cloud_sync_acc", "--------"));
                            }
                            if (selectedAccount != null) {
                                CloudFunctions.updateAcc(requireContext(), selectedAccount);
                            }
                        }
                    } else {
                        // Cancelling the picker clears the stored account and link flag, turns the
                        // link switch off and frees the sync switch, and sends an empty account to
                        // updateAcc.
                        editor = prefMain.edit();
                        editor.remove("cloud_sync_link");
                        editor.remove("cloud_sync_acc");
                        editor.apply();
                        SwitchPreferenceCompat linkPref = findPreference("cloud_sync_link");
                        SwitchPreferenceCompat syncPref = findPreference("cloud_sync");
                        // Both switches must be found before either one is changed.
                        if (linkPref != null && syncPref != null) {
                            linkPref.setChecked(false);
                            syncPref.setEnabled(true);
                        }
                        CloudFunctions.updateAcc(requireContext(), "");
                    }
                });

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The keys looked up below must match those in root_preferences.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // Automatically notes refresh in list
            Preference sortPref = findPreference("sort_by");
            if (sortPref != null) {
                sortPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    // The broadcast carries no extras, and returning true lets the new sort value
                    // be saved.
                    Intent intent = new Intent("com.calbero.onlinenotepad.LIST_NOTES");
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
                    return true;
                });
            }

            // Apply night mode automatically
            Preference nightThemePref = findPreference("night_theme_new");
            if (nightThemePref != null) {
                nightThemePref.setOnPreferenceChangeListener((preference, o) -> {
                    // The list value is a string: "true" forces dark mode, "system" follows the
                    // device, and any other value forces light mode.
                    if (o.equals("true")) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    } else if (o.equals("system")) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.
                                MODE_NIGHT_NO);
                    }
                    return true;
                });
            }

            SwitchPreferenceCompat cloudSyncPref = findPreference("cloud_sync");
            SwitchPreferenceCompat cloudSyncLinkPref = findPreference("cloud_sync_link");

            if (cloudSyncPref != null && cloudSyncLinkPref != null) {
                // The sync switch is locked while an account is linked, and the link listener
                // keeps this in step on each change.
                cloudSyncPref.setEnabled(!cloudSyncLinkPref.isChecked());
                cloudSyncPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    // newValue is the switch's new checked state: true calls
                    // CloudFunctions.remove, while false calls create and then a delayed sync.
                    boolean isSyncDisabled = (Boolean) newValue;
                    if (isSyncDisabled) {
                        CloudFunctions.remove(requireContext());
                        Log.d(TAG, "Cloud sync disabled");
                    } else {
                        CloudFunctions.create(requireContext());
                        // Sync runs 400 ms after create, on the main thread, with the application
                        // context, so it still runs if the screen has been left by then.
                        Context appContext = requireContext().getApplicationContext();
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            CloudFunctions.sync(appContext);
                        }, 400);
                        Log.d(TAG, "Cloud sync enabled");
                    }
                    // The link switch is usable only when this change leaves the sync switch
                    // unchecked.
                    cloudSyncLinkPref.setEnabled(!isSyncDisabled);
                    return true;
                });

                noteAcc = prefMain.getString("cloud_sync_acc", "--------");
                // "--------" is shown when no account is stored.
                cloudSyncLinkPref.setSummary(noteAcc);
                cloudSyncLinkPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    boolean isLinkEnabled = (Boolean) newValue;
                    // Locks the sync switch as soon as linking starts; the picker's cancel path in
                    // linkLauncher re-enables it.
                    cloudSyncPref.setEnabled(!isLinkEnabled);
                    if (isLinkEnabled) {
                        try {
                            Intent intent = AccountManager.newChooseAccountIntent(
                                    null, null,
                                    new String[]{"com.google", "com.google.android.legacyimap", "com.android.email", "com.android.imap"},
                                    null, null, null, null
                            );
                            // The chosen account arrives later in linkLauncher's callback, while
                            // returning true below saves the switch as checked right away.
                            linkLauncher.launch(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "Error launching account picker", e);
                            Toast.makeText(requireContext(), R.string.error_loading_note, Toast.LENGTH_SHORT).show();
                            // Rejecting the change keeps the switch unchecked after the picker
                            // fails to open.
                            return false;
                        }
                    } else {
                        // Read before the keys are removed, and used only for the log.
                        noteAcc = prefMain.getString("cloud_sync_acc", "--------");
                        Log.d(TAG, "Unlinking account: " + noteAcc);
                        // Makes the same empty-account call as the picker-cancel path.
                        CloudFunctions.updateAcc(requireContext(), "");
                        editor = prefMain.edit();
                        editor.remove("cloud_sync_link");
                        editor.remove("cloud_sync_acc");
                        editor.apply();
                    }
                    return true;
                });
            } else {
                // Reached when root_preferences lacks either switch key; the sort and theme
                // listeners set above still work.
                Log.e(TAG, "Failed to find preferences: cloud_sync=" + cloudSyncPref + ", cloud_sync_link=" + cloudSyncLinkPref);
                Toast.makeText(requireContext(), R.string.error_loading_note, Toast.LENGTH_LONG).show();
            }
        }
    }
}
