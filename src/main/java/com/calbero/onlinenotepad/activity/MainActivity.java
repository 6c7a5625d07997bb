/*
 * Runs the main screen, hosting note fragments in two panes, R.id.noteList and R.id.noteViewEdit.
 * What those panes hold depends on the root layout's tag, "main-layout-normal" or
 * "main-layout-large". onCreate fetches the shared database, executor and settings from
 * AppController, may start a one-time file migration, and opens an editor for shared text. It then
 * shows the list, either straight away or after a biometric prompt. Fragment and dialog callbacks
 * land here and go to whichever fragment holds the view/edit pane, or to the deletion, export,
 * import and print helpers. The multi-select list cab and its inCabMode flag survive recreation
 * through onSaveInstanceState and showListNotes.
 */
package com.calbero.onlinenotepad.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.databinding.ActivityMainBinding;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.fragment.NoteEditFragment;
import com.calbero.onlinenotepad.fragment.NoteListFragment;
import com.calbero.onlinenotepad.fragment.NoteViewFragment;
import com.calbero.onlinenotepad.fragment.WelcomeFragment;
import com.calbero.onlinenotepad.fragment.dialog.BackButtonDialogFragment;
import com.calbero.onlinenotepad.fragment.dialog.DeleteDialogFragment;
import com.calbero.onlinenotepad.fragment.dialog.ExitDialogFragment;
import com.calbero.onlinenotepad.fragment.dialog.FirstRunDialogFragment;
import com.calbero.onlinenotepad.fragment.dialog.MigrationDialogFragment;
import com.calbero.onlinenotepad.fragment.dialog.SaveButtonDialogFragment;
import com.calbero.onlinenotepad.model.NoteSummary;
import com.calbero.onlinenotepad.util.AppController;
import com.calbero.onlinenotepad.util.NoteDeletionUtils;
import com.calbero.onlinenotepad.util.NoteExportUtils;
import com.calbero.onlinenotepad.util.NoteImportUtils;
import com.calbero.onlinenotepad.util.NotePrintUtils;
import com.calbero.onlinenotepad.util.WebViewInitState;
import com.calbero.onlinenotepad.worker.MigrationWorker;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

/**
 * Implements each dialog and note-fragment listener interface, so every one of those callbacks is
 * handled by this activity.
 */
public class MainActivity extends AppCompatActivity implements
        BackButtonDialogFragment.Listener,
        DeleteDialogFragment.Listener,
        SaveButtonDialogFragment.Listener,
        FirstRunDialogFragment.Listener,
        ExitDialogFragment.Listener,
        NoteListFragment.Listener,
        NoteEditFragment.Listener,
        NoteViewFragment.Listener {

    /**
     * Passed to requestPermissions in initiateMigration and matched in onRequestPermissionsResult;
     * only a result carrying this code starts the migration there.
     */
    private static final int REQUEST_WRITE_STORAGE = 1001;
    private static final String TAG = "MainActivity";
    private ActivityMainBinding binding;
    private AppDatabase db;
    private ExecutorService executor;
    private NoteDeletionUtils deletionUtils;
    private NoteExportUtils exportUtils;
    private NoteImportUtils importUtils;
    private NotePrintUtils printUtils;
    private AppController controller;
    /**
     * True from onStart until onStop; showExitConfirmationDialog shows nothing while it is false.
     */
    private boolean isActive = false;
    /**
     * Filenames selected in multi-select. getCabArray hands out this same list object, and
     * exportNotes and onSaveInstanceState read it. It is cleared in onPause unless inCabMode is
     * set, and when another note opens in the normal layout.
     */
    private ArrayList<String> cab = new ArrayList<>();
    /**
     * Set true by hideFab and false by showFab, and restored to true when saved state carries a
     * "cab" list.
     */
    private boolean inCabMode = false;
    /**
     * Bound to the main looper, so results that background tasks post through it reach callbacks
     * and helpers on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Lets dismissAllDialogFragments sweep only once per pause cycle; onResume clears it again.
     */
    private boolean dialogsDismissed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Log.d(TAG, "onCreate called, build version: 7"); // Логируем версию
        // The database and executor must come from the controller before the helpers below are
        // built, because each helper receives them in its constructor.
        controller = AppController.getInstance();
        db = controller.getDatabase();
        executor = controller.getExecutor();
        setSupportActionBar(binding.toolbar);
        // requireNonNull throws if there is no support action bar, so setSupportActionBar must run
        // first.
        Objects.requireNonNull(getSupportActionBar()).setElevation(getResources().getDimensionPixelSize(R.dimen.action_bar_elevation));
        setupShortcuts();
        setupBackPressed();

        // The helpers must exist before showListNotes runs, since it may restore their pending
        // export and delete lists from savedInstanceState.
        deletionUtils = new NoteDeletionUtils(this, db, executor, handler);
        exportUtils = new NoteExportUtils(this, db, executor, handler, controller);
        importUtils = new NoteImportUtils(this, db, executor, handler);
        printUtils = new NotePrintUtils(this, controller);

        initiateMigration();
        // Reads the launch intent only. A later intent arriving in onNewIntent is stored, but
        // nothing passes it to this method.
        handleExternalContent(getIntent());

        // Both conditions must hold: the device can do weak biometric authentication and the user
        // enabled the setting. With the setting on but no biometric enrolled, canAuthenticate does
        // not return BIOMETRIC_SUCCESS, so the list opens without a prompt.
        if (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS && controller.isBio()) {
            authenticateWithBiometrics(savedInstanceState);
        } else {
            showListNotes(savedInstanceState);
        }
    }

    /**
     * A migration is needed only when the files directory holds at least one entry named by digits
     * alone and the controller has not recorded it as complete. For example "12345" matches "\\d+"
     * but "notes.txt" does not. On API 28 and below without write-storage permission, the
     * permission is requested first and onRequestPermissionsResult starts the migration. Any
     * exception here is swallowed, so the activity goes on without migrating.
     */
    private void initiateMigration() {
        try {
            File[] files = getFilesDir().listFiles();
            // listFiles returns null when the directory cannot be listed. Null and empty both mean
            // there is nothing to migrate.
            boolean filesExist = files != null && files.length > 0;
            // filesExist short-circuits, so the stream never runs over a null array.
            boolean hasTimestampedFiles = filesExist &&
                    Arrays.stream(files).anyMatch(file -> file.getName().matches("\\d+"));

            if (filesExist && hasTimestampedFiles && !controller.isMigrationCompleted()) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                        ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                } else {
                    startMigration();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a progress dialog tagged "migration_dialog", enqueues one MigrationWorker and watches
     * its WorkInfo. When the work ends, it dismisses the dialog and shows a toast for the outcome.
     */
    private void startMigration() {
        new MigrationDialogFragment().show(getSupportFragmentManager(), "migration_dialog");
        OneTimeWorkRequest migrationRequest = new OneTimeWorkRequest.Builder(MigrationWorker.class).build();
        WorkManager.getInstance(this).enqueue(migrationRequest);

        // The LiveData observer is tied to this activity's lifecycle. If the activity is destroyed
        // before the work ends, the observer is removed and no toast appears.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(migrationRequest.getId())
                .observe(this, workInfo -> {
                    // isFinished covers SUCCEEDED, FAILED and CANCELLED. Only SUCCEEDED counts as
                    // success below, so a cancelled run shows the failure toast.
                    if (workInfo != null && workInfo.getState().isFinished()) {
                        DialogFragment progressDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("migration_dialog");
                        // The dialog may already be gone, for example after
                        // dismissAllDialogFragments swept the "migration_dialog" tag during a
                        // pause.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            showToast(R.string.migration_success);
                        } else {
                            showToast(R.string.migration_failed);
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty grantResults array, as happens when the request is interrupted, is treated
            // like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startMigration();
            } else {
                // Denial only adds a toast; the migration is started in both branches.
                showToast(R.string.permission_denied);
                startMigration();
            }
        }
    }

    private void authenticateWithBiometrics(Bundle savedInstanceState) {
        // Authentication callbacks run on the main thread, where showListNotes commits fragments.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Only the close button (ERROR_NEGATIVE_BUTTON) and a user cancel finish the
                // activity. Other error codes are only passed to super.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    finish();
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // savedInstanceState is captured from onCreate, so restored export, delete and
                // selection lists are still applied after a successful authentication.
                showListNotes(savedInstanceState);
            }
        });

        // The builder requires a negative button text when device-credential fallback is not
        // allowed. Pressing that button reports ERROR_NEGATIVE_BUTTON, which closes the activity
        // above.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setNegativeButtonText(getString(R.string.action_close))
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Only ACTION_SEND with non-null EXTRA_TEXT opens an editor. Unlike replaceFragment, this
     * commit is not added to the back stack. It runs at once, so showListNotes finds the editor in
     * its pane and keeps it.
     */
    private void handleExternalContent(Intent intent) {
        if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())) {
            String extContent = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (extContent != null) {
                Bundle args = new Bundle();
                args.putString("external_content", extContent);
                args.putString("filename", "new");
                Fragment fragment = new NoteEditFragment();
                fragment.setArguments(args);
                // The "NoteEditFragment" tag matters because the back and save dialog callbacks
                // find the editor by this tag, not by pane.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.noteViewEdit, fragment, "NoteEditFragment")
                        .commitNow();
            }
        }
    }

    /**
     * The tag doubles as the back-stack entry name. commit() is asynchronous, so findFragmentById
     * right after this call still returns the previous fragment.
     */
    private void replaceFragment(int resId, Fragment fragment, String name) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        ft.replace(resId, fragment, name);
        ft.addToBackStack(name);
        ft.commit();
    }

    /**
     * Fills each pane only when it lacks the right fragment type. A fragment restored by the
     * system, or the editor committed by handleExternalContent, therefore stays. In the large
     * layout the view/edit pane gets a WelcomeFragment; otherwise it gets a second
     * NoteListFragment. That is why other methods look for the list in the view/edit pane in the
     * normal layout. Afterwards it restores pending export, delete and selection state.
     */
    public void showListNotes(Bundle savedInstanceState) {
        // Shows the first-run dialog while getFirstRun is 0. The tag check stops a second copy
        // when the dialog was already restored after recreation.
        if (controller.getFirstRun() == 0 && getSupportFragmentManager().findFragmentByTag("firstrunfragment") == null) {
            new FirstRunDialogFragment().show(getSupportFragmentManager(), "firstrunfragment");
            Log.d(TAG, "Showing FirstRunDialogFragment");
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = fm.findFragmentById(R.id.noteList);
        if (!(fragment instanceof NoteListFragment)) {
            ft.replace(R.id.noteList, new NoteListFragment(), "NoteListFragment");
        }

        Fragment fragmentView = fm.findFragmentById(R.id.noteViewEdit);
        // Only "main-layout-large" is tested here; any other tag is treated as single-pane.
        String viewModeCheck = (String) binding.layoutMain.getTag();
        if (!(fragmentView instanceof NoteEditFragment) && !(fragmentView instanceof NoteViewFragment)) {
            if (viewModeCheck.equals("main-layout-large")) {
                ft.replace(R.id.noteViewEdit, new WelcomeFragment(), "WelcomeFragment");
            } else {
                ft.replace(R.id.noteViewEdit, new NoteListFragment(), "NoteListFragment");
            }
        }
        // Uses commit, not commitNow, so the panes change only after this method returns.
        ft.commit();

        // Keys match those written in onSaveInstanceState. A missing key leaves the current state
        // as it is.
        if (savedInstanceState != null) {
            ArrayList<String> exportList = savedInstanceState.getStringArrayList("files_to_export");
            if (exportList != null) {
                // The export helper takes an Object[], so the list is converted with toArray.
                exportUtils.setFilesToExport(exportList.toArray());
            }
            ArrayList<String> deleteList = savedInstanceState.getStringArrayList("files_to_delete");
            if (deleteList != null) {
                deletionUtils.setFilesToDelete(deleteList);
            }
            ArrayList<String> savedCab = savedInstanceState.getStringArrayList("cab");
            // onSaveInstanceState writes "cab" only in multi-select with a non-empty selection, so
            // its presence restores the mode flag too. The saved list replaces the cab object, so
            // any reference taken earlier from getCabArray goes stale.
            if (savedCab != null) {
                inCabMode = true;
                cab = savedCab;
            }
        }
    }

    private void setupBackPressed() {
        // The callback is created enabled and stays registered, so it handles every back press and
        // the default finish never runs. Each fragment type in the view/edit pane handles the
        // press itself; the editor receives null.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.d(TAG, "handleOnBackPressed called");
                Fragment noteViewFragment = getSupportFragmentManager().findFragmentById(R.id.noteViewEdit);
                if (noteViewFragment instanceof NoteListFragment) {
                    ((NoteListFragment) noteViewFragment).onBackPressed();
                } else if (noteViewFragment instanceof NoteViewFragment) {
                    ((NoteViewFragment) noteViewFragment).onBackPressed();
                } else if (noteViewFragment instanceof NoteEditFragment) {
                    ((NoteEditFragment) noteViewFragment).onBackPressed(null);
                } else if (noteViewFragment instanceof WelcomeFragment) {
                    ((WelcomeFragment) noteViewFragment).onBackPressed();
                } else {
                    // The activity itself only exits when the view/edit pane is empty or holds
                    // some other type. If the setting allows, it finishes without asking.
                    if (controller.isSkipExitConfirmation()) {
                        finish();
                    } else {
                        showExitConfirmationDialog();
                    }
                }
            }
        });
    }

    @Override
    public void viewEditNote(String filename, boolean isEdit) {
        FragmentManager fragman = getSupportFragmentManager();
        Fragment existingFragment = fragman.findFragmentById(R.id.noteViewEdit);
        // Stays "" when the pane holds neither viewer nor editor, so any non-empty filename passes
        // the check below.
        String currentFile = "";

        if (existingFragment instanceof NoteEditFragment) {
            currentFile = ((NoteEditFragment) existingFragment).getFilename();
        } else if (existingFragment instanceof NoteViewFragment) {
            currentFile = ((NoteViewFragment) existingFragment).getFilename();
        }

        // A request for the note already shown does nothing, even when isEdit differs. For
        // example, with the viewer showing "A", viewEditNote("A", true) leaves the viewer in
        // place.
        if (!currentFile.equals(filename)) {
            String viewMode = (String) binding.layoutMain.getTag();
            // In the single-pane layout the note replaces the list, so the selection is dropped.
            if (viewMode != null && viewMode.equals("main-layout-normal")) {
                cab.clear();
            }

            // An open editor is reused through switchNotes whatever isEdit says, so a note opened
            // from the editor stays in edit mode.
            if (existingFragment instanceof NoteEditFragment) {
                ((NoteEditFragment) existingFragment).switchNotes(filename);
            } else {
                Bundle args = new Bundle();
                args.putString("filename", filename);
                Fragment newFragment = isEdit ? new NoteEditFragment() : new NoteViewFragment();
                String tag = isEdit ? "NoteEditFragment" : "NoteViewFragment";
                newFragment.setArguments(args);
                replaceFragment(R.id.noteViewEdit, newFragment, tag);
            }
        }
    }

    @SuppressLint("HardwareIds")
    private void setupShortcuts() {
        // The shortcut URL carries the password the server gave this device, not a piece of its id.
        String sId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Built from the ANDROID_ID value and the controller's password key, both placed as query
        // parameters.
        String urlSh = "https://onlinenote.example/?u=" + sId + "&p=" + controller.getPasswordKey();
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            // setDynamicShortcuts replaces every existing dynamic shortcut, so running onCreate
            // again keeps only this one, with id "action_rate". It opens the URL through
            // ACTION_VIEW.
            ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "action_rate")
                    .setShortLabel(getString(R.string.cloud))
                    .setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher_round))
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(urlSh)))
                    .build();
            // Publishing runs on the shared executor, off the UI thread.
            controller.getExecutor().execute(() -> shortcutManager.setDynamicShortcuts(Collections.singletonList(shortcut)));
        }
    }

    public void showExitConfirmationDialog() {
        Log.d(TAG, "showExitConfirmationDialog called, isActive: " + isActive + ", isFinishing: " + isFinishing() + ", isDestroyed: " + isDestroyed());
        // Skips when the activity is not started, is finishing or is destroyed, because a dialog
        // then would have no visible window.
        if (!isActive || isFinishing() || isDestroyed()) {
            Log.d(TAG, "Skipping showExitConfirmationDialog: Activity is not active or is finishing");
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // show() commits a fragment transaction, and committing after state is saved throws
        // IllegalStateException.
        if (fm.isStateSaved()) {
            Log.d(TAG, "Skipping showExitConfirmationDialog: FragmentManager state is saved");
            return;
        }

        // The tag check prevents stacking a second exit dialog. A failure inside show is logged,
        // not rethrown.
        if (fm.findFragmentByTag("exit") == null) {
            DialogFragment exitDialog = new ExitDialogFragment();
            try {
                exitDialog.show(fm, "exit");
                Log.d(TAG, "Showing ExitDialogFragment");
            } catch (Exception e) {
                Log.e(TAG, "Error showing ExitDialogFragment", e);
            }
        } else {
            Log.d(TAG, "ExitDialogFragment already exists");
        }
    }

    @Override
    public void onExitDialogPositiveClick() {
        Log.d(TAG, "Exit dialog positive button clicked");
        finish();
    }

    @Override
    public void onExitDialogNegativeClick() {
        // Only logs; the activity stays open.
        Log.d(TAG, "Exit dialog negative button clicked");
    }

    /**
     * Dismisses showing dialogs found under the fixed tags below. A dialog shown under any other
     * tag is left alone. Each tag has its own try/catch, because dismiss() commits a transaction
     * that can throw once state is saved, as in onStop on newer APIs. One failure then does not
     * stop the rest.
     */
    private void dismissAllDialogFragments() {
        if (dialogsDismissed) {
            Log.d(TAG, "dismissAllDialogFragments skipped, already dismissed");
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        String[] tags = {
                "firstrunfragment",
                "back",
                "delete",
                "save",
                "firstview",
                "about",
                "exit",
                "migration_dialog"
        };
        boolean foundDialogs = false;
        for (String tag : tags) {
            Fragment df = fm.findFragmentByTag(tag);
            if (df instanceof DialogFragment) {
                try {
                    // A DialogFragment whose Dialog is null or already hidden is skipped, not
                    // dismissed.
                    if (((DialogFragment) df).getDialog() != null && ((DialogFragment) df).getDialog().isShowing()) {
                        ((DialogFragment) df).dismiss();
                        Log.d(TAG, "Dismissed dialog fragment with tag: " + tag);
                        foundDialogs = true;
                    } else {
                        Log.d(TAG, "Dialog fragment with tag: " + tag + " is not showing or null");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error dismissing dialog fragment with tag: " + tag, e);
                }
            } else {
                Log.d(TAG, "No DialogFragment found for tag: " + tag);
            }
        }
        if (!foundDialogs) {
            Log.d(TAG, "No dialog fragments found in FragmentManager");
        }
        // Set even when nothing was dismissed. With onUserLeaveHint, onPause and onStop all
        // calling in, only the first call sweeps; the others return until onResume resets the
        // flag.
        dialogsDismissed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.applyNavigationBarStyle(this);
        WebViewInitState.getInstance().initialize(this);
        // Re-arms the sweep for the next time the activity leaves the foreground.
        dialogsDismissed = false;
        Log.d(TAG, "onResume called");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The selection survives a pause only while multi-select is active.
        if (!inCabMode) {
            cab.clear();
        }
        dismissAllDialogFragments();
        Log.d(TAG, "onPause called");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Called when the user leaves on purpose, for example with Home, before onPause, so
        // dialogs close at the first sign of leaving.
        dismissAllDialogFragments();
        Log.d(TAG, "onUserLeaveHint called");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the intent so that later getIntent calls return it; shared text in it is not
        // opened here.
        setIntent(intent);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Every Ctrl key-down returns true, even when no fragment type matched, so the framework's
        // own handling never sees it. Key-ups and keys without Ctrl go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.isCtrlPressed()) {
            Fragment currFrag = getSupportFragmentManager().findFragmentById(R.id.noteViewEdit);
            if (currFrag instanceof NoteListFragment) {
                ((NoteListFragment) currFrag).dispatchKeyShortcutEvent(event.getKeyCode());
            } else if (currFrag instanceof NoteViewFragment) {
                ((NoteViewFragment) currFrag).dispatchKeyShortcutEvent(event.getKeyCode());
            } else if (currFrag instanceof NoteEditFragment) {
                ((NoteEditFragment) currFrag).dispatchKeyShortcutEvent(event.getKeyCode());
            } else if (currFrag instanceof WelcomeFragment) {
                ((WelcomeFragment) currFrag).dispatchKeyShortcutEvent(event.getKeyCode());
            }
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public void onBackDialogPositiveClick(String filename) {
        // When no fragment carries the editor tag, the click is silently dropped.
        NoteEditFragment fragment = (NoteEditFragment) getSupportFragmentManager().findFragmentByTag("NoteEditFragment");
        if (fragment != null) {
            fragment.onBackDialogPositiveClick(filename);
        }
    }

    @Override
    public void onBackDialogNegativeClick(String filename) {
        NoteEditFragment fragment = (NoteEditFragment) getSupportFragmentManager().findFragmentByTag("NoteEditFragment");
        if (fragment != null) {
            fragment.onBackDialogNegativeClick(filename);
        }
    }

    @Override
    public void onSaveDialogPositiveClick() {
        // Found by tag for the same reason as the back dialog callbacks above.
        NoteEditFragment fragment = (NoteEditFragment) getSupportFragmentManager().findFragmentByTag("NoteEditFragment");
        if (fragment != null) {
            fragment.onSaveDialogPositiveClick();
            Log.d(TAG, "onSaveDialogPositiveClick delegated to NoteEditFragment");
        } else {
            Log.w(TAG, "NoteEditFragment not found for save dialog positive click");
        }
    }

    @Override
    public void onSaveDialogNegativeClick() {
        NoteEditFragment fragment = (NoteEditFragment) getSupportFragmentManager().findFragmentByTag("NoteEditFragment");
        if (fragment != null) {
            fragment.onSaveDialogNegativeClick();
            Log.d(TAG, "onSaveDialogNegativeClick delegated to NoteEditFragment");
        } else {
            Log.w(TAG, "NoteEditFragment not found for save dialog negative click");
        }
    }

    @Override
    public void showBackButtonDialog(String fName) {
        Bundle bundle = new Bundle();
        // The filename travels in the dialog's arguments and comes back through
        // onBackDialogPositiveClick or onBackDialogNegativeClick.
        bundle.putString("filename", fName);
        DialogFragment dialog = new BackButtonDialogFragment();
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "back");
        Log.d(TAG, "Showing BackButtonDialogFragment");
    }

    @Override
    public void showSaveButtonDialog() {
        new SaveButtonDialogFragment().show(getSupportFragmentManager(), "save");
        Log.d(TAG, "Showing SaveButtonDialogFragment");
    }

    @Override
    public String getCabString(int size) {
        // Exactly 1 gets the singular string; 0 and 2 or more get the plural one.
        if (size == 1) return getResources().getString(R.string.cab_note_selected);
        else return getResources().getString(R.string.cab_notes_selected);
    }

    @Override
    public void showDeleteDialog() {
        Fragment currFrag = getSupportFragmentManager().findFragmentById(R.id.noteViewEdit);
        // Depends only on the view/edit pane. It is true when that pane holds a viewer, editor,
        // welcome screen or nothing.
        boolean singleNote = !(currFrag instanceof NoteListFragment);
        deletionUtils.showDeleteDialog(getSupportFragmentManager(), singleNote);
    }

    @Override
    public void exportNotes() {
        // Passes the live cab list, not a copy.
        exportUtils.exportNotes(cab);
    }

    @Override
    public void exportNote(String filename) {
        exportUtils.exportNote(filename);
    }

    @Override
    public void exportNotePDF(String filename) {
        exportUtils.exportNotePDF(filename);
    }

    @Override
    public void printNote(String content) {
        printUtils.printNote(content);
    }

    @Override
    public void onDeleteDialogPositiveClick() {
        Fragment currFrag = getSupportFragmentManager().findFragmentById(R.id.noteViewEdit);
        Fragment fragmentList = getSupportFragmentManager().findFragmentById(R.id.noteList);
        // Order of precedence: a pending list in the deletion helper wins first, then the fragment
        // in the view/edit pane, then the list pane.
        ArrayList<String> filesToDelete = deletionUtils.getFilesToDelete();
        Log.d(TAG, "onDeleteDialogPositiveClick: filesToDelete=" + filesToDelete);
        if (filesToDelete != null && !filesToDelete.isEmpty()) {
            Log.d(TAG, "Initiating deletion via NoteDeletionUtils, files: " + filesToDelete);
            // Only logs the filenames now in the database. It runs at the same time as deleteNotes
            // below, so the log may show the state before or after deletion.
            executor.execute(() -> {
                List<NoteSummary> rows = db.notesDao().getNoteSummariesSync();
                if (rows != null) {
                    List<String> filenames = rows.stream().map(note -> note.filename).collect(Collectors.toList());
                    Log.d(TAG, "Filenames in database: " + filenames);
                } else {
                    Log.w(TAG, "No notes found in database");
                }
            });
            deletionUtils.deleteNotes(filesToDelete);
        } else if (currFrag instanceof NoteViewFragment) {
            ((NoteViewFragment) currFrag).onDeleteDialogPositiveClick();
            Log.d(TAG, "Delegated to NoteViewFragment");
        } else if (currFrag instanceof NoteEditFragment) {
            ((NoteEditFragment) currFrag).onDeleteDialogPositiveClick();
            Log.d(TAG, "Delegated to NoteEditFragment");
        } else if (fragmentList instanceof NoteListFragment) {
            ((NoteListFragment) fragmentList).onDeleteDialogPositiveClick();
            Log.d(TAG, "Delegated to NoteListFragment");
        } else {
            Log.w(TAG, "No valid fragment or files to delete");
        }
    }

    @Override
    public void startImport() {
        importUtils.startImport();
    }

    private void showToast(int resId) {
        Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadNote(String filename, LoadNoteCallback callback) {
        // The query runs on the executor and the result is posted to the UI thread. A missing note
        // reaches onError as an IOException rather than as null content. Exceptions thrown by the
        // query also go to onError on the UI thread.
        executor.execute(() -> {
            try {
                NotesEntity note = db.notesDao().getNoteByFilename(filename);
                handler.post(() -> {
                    if (note != null) {
                        callback.onSuccess(note.content);
                    } else {
                        callback.onError(new IOException("Note not found: " + filename));
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error loading note: " + filename, e);
                handler.post(() -> callback.onError(e));
            }
        });
    }

    @Override
    public void loadNoteTitle(String filename, LoadNoteTitleCallback callback) {
        executor.execute(() -> {
            try {
                // Same flow as loadNote, but returns the note's title instead of its content.
                NotesEntity note = db.notesDao().getNoteByFilename(filename);
                handler.post(() -> {
                    if (note != null) {
                        callback.onSuccess(note.title);
                    } else {
                        callback.onError(new IOException("Note not found: " + filename));
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error loading note title: " + filename, e);
                handler.post(() -> callback.onError(e));
            }
        });
    }

    @Override
    public String loadNoteDate(String longdate) {
        // Expects epoch milliseconds as a string; a null or non-numeric value makes parseLong
        // throw NumberFormatException. For example, "0" formats as the start of 1970 UTC, shown in
        // the device's time zone and short date and time style.
        Date newDate = new Date(Long.parseLong(longdate));
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(newDate);
    }

    @Override
    public void showFab() {
        // Showing the FAB means multi-select has ended, which changes what onPause and
        // onSaveInstanceState do with cab.
        inCabMode = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.noteViewEdit);
        if (fragment instanceof NoteListFragment) {
            ((NoteListFragment) fragment).showFab();
        } else if (fragment instanceof WelcomeFragment) {
            ((WelcomeFragment) fragment).showFab();
        }
    }

    @Override
    public void hideFab() {
        inCabMode = true;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.noteViewEdit);
        if (fragment instanceof NoteListFragment) {
            ((NoteListFragment) fragment).hideFab();
        } else if (fragment instanceof WelcomeFragment) {
            ((WelcomeFragment) fragment).hideFab();
        }
    }

    @Override
    public void onFirstRunDialogPositiveClick() {
        // After this, getFirstRun is no longer 0, so showListNotes stops showing the first-run
        // dialog.
        controller.putFirstRun(1);
        controller.putShowDialog(false);
    }

    @Override
    public void startMultiSelect() {
        NoteListFragment fragmentList = null;
        // The list is in the view/edit pane in the normal layout and in the list pane in the large
        // one. Any other tag leaves fragmentList null and nothing starts.
        String layoutMain = (String) binding.layoutMain.getTag();
        if (layoutMain.equals("main-layout-normal")) {
            fragmentList = (NoteListFragment) getSupportFragmentManager().findFragmentById(R.id.noteViewEdit);
        } else if (layoutMain.equals("main-layout-large")) {
            fragmentList = (NoteListFragment) getSupportFragmentManager().findFragmentById(R.id.noteList);
        }
        if (fragmentList != null) {
            fragmentList.startMultiSelect();
        }
    }

    @Override
    public NoteDeletionUtils getNoteDeletionUtils() {
        return deletionUtils;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only non-empty lists are written, so a missing key on restore means there was nothing
        // pending. The export helper's Object[] entries are turned into strings with toString.
        if (exportUtils.getFilesToExport() != null && exportUtils.getFilesToExport().length > 0) {
            ArrayList<String> exportFiles = new ArrayList<>();
            for (Object obj : exportUtils.getFilesToExport()) {
                exportFiles.add(obj.toString());
            }
            outState.putStringArrayList("files_to_export", exportFiles);
        }
        if (deletionUtils.getFilesToDelete() != null && !deletionUtils.getFilesToDelete().isEmpty()) {
            ArrayList<String> deleteFiles = new ArrayList<>();
            for (String filename : deletionUtils.getFilesToDelete()) {
                deleteFiles.add(filename);
            }
            outState.putStringArrayList("files_to_delete", deleteFiles);
        }
        // Stored only during multi-select with a selection; showListNotes treats the key's
        // presence as proof that the mode was active.
        if (inCabMode && !cab.isEmpty()) {
            outState.putStringArrayList("cab", cab);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public ArrayList<String> getCabArray() {
        // Returns the field itself, so callers that change it change the selection that
        // exportNotes and onSaveInstanceState read.
        return cab;
    }

    /**
     * loadNote calls one of these methods on the UI thread.
     */
    public interface LoadNoteCallback {
        void onSuccess(String content);

        void onError(Exception e);
    }

    public interface LoadNoteTitleCallback {
        void onSuccess(String title);

        void onError(Exception e);
    }

    @Override
    public boolean isShareIntent() {
        // Always false for this activity.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        Log.d(TAG, "onStart called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        // Runs after onSaveInstanceState on newer APIs, which is why the sweep guards each dismiss
        // with try/catch.
        dismissAllDialogFragments();
        Log.d(TAG, "onStop called");
    }

    @Override
    public void setNotesToDelete(ArrayList<String> files) {
        // The stored list is used by onDeleteDialogPositiveClick and saved across recreation in
        // onSaveInstanceState.
        deletionUtils.setFilesToDelete(files);
    }

    @Override
    public void deleteNotes(ArrayList<String> files) {
        // Deletes at once, with no confirmation dialog.
        deletionUtils.deleteNotes(files);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Usually does nothing, since onStop already set dialogsDismissed.
        dismissAllDialogFragments();
        Log.d(TAG, "onDestroy called");
        // After this, methods that read binding, such as viewEditNote and startMultiSelect, must
        // not run.
        binding = null;
    }
}
