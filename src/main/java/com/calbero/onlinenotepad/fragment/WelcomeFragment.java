/*
 * Shows the welcome screen and sends the app-bar menu, the floating action button and the N
 * shortcut on to other screens or dialogs. Once the view exists, it registers itself as the
 * activity's menu provider, tied to the view lifecycle. On the large-screen layout it also sets
 * the elevations of the note list and the edit pane. Each start either swaps in a draft editor,
 * when the shared controller has no draft name, or sets up the title, the recents entry and the
 * FAB. Every path that opens an editor replaces the fragment in R.id.noteViewEdit under the tag
 * "NoteEditFragment" and passes a "filename" argument.
 */
package com.calbero.onlinenotepad.fragment;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.activity.Settings;
import com.calbero.onlinenotepad.fragment.dialog.AboutDialogFragment;
import com.calbero.onlinenotepad.util.AppController;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

public class WelcomeFragment extends BaseFragment implements MenuProvider {

    private static final String TAG = "WelcomeFragment";
    /**
     * Shared app-wide instance, fetched in onViewCreated. onStart reads the draft name from it,
     * which works because onViewCreated always runs before onStart.
     */
    private AppController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_alt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Add menu provider
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());

        controller = AppController.getInstance();

        // Key for large screen
        View mainLayout = requireActivity().findViewById(R.id.layoutMain);
        // The root layout's tag marks the large-screen variant. Only there are the pane elevations
        // changed: the edit pane drops to z 0 and the list rises above it.
        if (mainLayout.getTag().equals("main-layout-large")) {
            LinearLayout noteViewEditLayout = requireActivity().findViewById(R.id.noteViewEdit);
            LinearLayout noteListLayout = requireActivity().findViewById(R.id.noteList);
            noteViewEditLayout.animate().z(0);
            // Landscape reads a separate elevation dimension, so rotating the device can give the
            // list a different z.
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                noteListLayout.animate().z(getResources()
                        .getDimensionPixelSize(R.dimen.note_list_elevation_land));
            } else {
                noteListLayout.animate().z(getResources()
                        .getDimensionPixelSize(R.dimen.note_list_elevation));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adding new note draft
        if (TextUtils.isEmpty(controller.getDraftName())) {
            Bundle noteArgs = new Bundle();
            // The editor gets "draft" here, while the FAB and the N shortcut pass "new".
            noteArgs.putString("filename", "draft");
            Fragment newFragment = new NoteEditFragment();
            newFragment.setArguments(noteArgs);
            FragmentTransaction transaction =
                    getParentFragmentManager().beginTransaction();
            // replace removes whatever fragment occupies R.id.noteViewEdit, and the fixed tag lets
            // the editor be found later with findFragmentByTag.
            transaction.replace(R.id.noteViewEdit, newFragment, "NoteEditFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.commit();
            return;
        }
        requireActivity().setTitle(getResources().getString(R.string.app_name));

        // Icon shown in the recents screen
        Bitmap bgIcon = ((BitmapDrawable)
                Objects.requireNonNull(
                        ContextCompat.getDrawable(
                                requireContext(), R.drawable.ic_recents_logo)
                )).getBitmap();

        // Setting absolute title and color icon
        ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription(
                getResources().getString(R.string.app_name),
                bgIcon,
                ContextCompat.getColor(requireActivity(), R.color.primary)
        );
        // The recents entry shows the app name, the recents logo and the primary color. The cast
        // above requires that drawable to be a bitmap, and requireNonNull throws if it cannot be
        // loaded.
        requireActivity().setTaskDescription(tDesc);
        // Up navigation is turned off on this screen. Both calls throw if the activity has no
        // support action bar.
        Objects.requireNonNull(((AppCompatActivity)
                requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        Objects.requireNonNull(((AppCompatActivity)
                requireActivity()).getSupportActionBar()).setHomeButtonEnabled(false);

        // The FAB is looked up in the activity's views. Its icon and click listener are set again
        // on each start, and each call replaces any listener set before.
        FloatingActionButton fab = requireActivity().findViewById(R.id.button_floating_action_welcome);
        fab.setImageResource(R.drawable.ic_action_new);
        // The same replace as the draft case, but with filename "new". dispatchKeyShortcutEvent
        // repeats it for the N key.
        fab.setOnClickListener(view -> {
            Bundle noteArgs = new Bundle();
            noteArgs.putString("filename", "new");
            Fragment newFragment = new NoteEditFragment();
            newFragment.setArguments(noteArgs);
            FragmentTransaction transaction =
                    getParentFragmentManager().beginTransaction();
            transaction.replace(R.id.noteViewEdit, newFragment, "NoteEditFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.commit();
        });
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // Runs each time the host rebuilds its menu while this view is alive.
        menuInflater.inflate(R.menu.main, menu);
        Log.d(TAG, "Menu created");
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Settings starts as a new activity and the current one is finished, so leaving Settings
        // does not come back to this activity instance.
        if (id == R.id.action_settings) {
            Log.d(TAG, "Settings menu item selected");
            startActivity(new Intent(requireActivity(), Settings.class));
            requireActivity().finish();
            return true;
        } else if (id == R.id.action_import) {
            Log.d(TAG, "Import menu item selected");
            // Import is handled only by MainActivity. With any other host, or none (getActivity
            // returns null and instanceof fails), a toast reports the error and the item still
            // counts as handled.
            if (!(getActivity() instanceof MainActivity)) {
                Log.w(TAG, "Activity is not MainActivity, cannot start import");
                showToast(R.string.error_importing_notes);
                return true;
            }
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.startImport();
            return true;
        } else if (id == R.id.action_others) {
            Log.d(TAG, "Others menu item selected");
            // Developer account
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            // With no app to open the page, startActivity throws ActivityNotFoundException. It is
            // caught here and shown as a toast.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Failed to start browser intent", e);
                showToast(R.string.error_loading_list);
            }
            return true;
        } else if (id == R.id.action_feedback) {
            Log.d(TAG, "Feedback menu item selected");
            // ACTION_SENDTO with a mailto URI built from the app's mail string targets mail apps.
            // The subject is the app name followed by " Feedback".
            Intent feedback = new Intent(Intent.ACTION_SENDTO);
            feedback.setData(Uri.fromParts("mailto", getString(R.string.app_mail), null));
            feedback.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
            feedback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(feedback);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Failed to start feedback intent", e);
                showToast(R.string.permission_denied);
            }
            return true;
        } else if (id == R.id.action_token) {
            Log.d(TAG, "Token menu item selected");
            // Reads the device's ANDROID_ID and shows it as the token text in a plain, cancelable
            // dialog built from dialog_layout.
            String androidId = android.provider.Settings.Secure.getString(requireActivity().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            final Dialog dialog = new Dialog(requireActivity());
            dialog.setContentView(R.layout.dialog_layout);
            final TextView txt = dialog.findViewById(R.id.token_dialog);
            txt.setText(androidId);
            dialog.setCancelable(true);
            dialog.show();
            return true;
        } else if (id == R.id.action_about) {
            Log.d(TAG, "About menu item selected");
            // Shown through the parent fragment manager under the tag "about".
            DialogFragment dialog = new AboutDialogFragment();
            dialog.show(getParentFragmentManager(), "about");
            return true;
        }
        // Returning false leaves items this fragment does not know to other menu handlers.
        return false;
    }

    public void dispatchKeyShortcutEvent(int keyCode) {
        // Only KEYCODE_N does anything. Any other key code is ignored, and N opens a new-note
        // editor the same way the FAB does.
        if (keyCode == KeyEvent.KEYCODE_N) {
            Bundle noteArgs = new Bundle();
            noteArgs.putString("filename", "new");
            Fragment newFragment = new NoteEditFragment();
            newFragment.setArguments(noteArgs);
            FragmentTransaction transaction =
                    getParentFragmentManager().beginTransaction();
            transaction.replace(R.id.noteViewEdit, newFragment, "NoteEditFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.commit();
        }
    }

    /**
     * Finishes the whole activity rather than popping a back-stack entry. isAdded stops calls made
     * after the fragment has left its host, where requireActivity would throw.
     */
    public void onBackPressed() {
        Log.d(TAG, "Back pressed, finishing activity");
        if (isAdded()) {
            requireActivity().finish();
        }
    }

    // FAB
    public void showFab() {
        // Both FAB methods look the button up in the activity each time. They do nothing while the
        // fragment is not added, because requireActivity would throw then.
        if (isAdded()) {
            FloatingActionButton fab = requireActivity().findViewById(R.id.button_floating_action_welcome);
            fab.show();
            Log.d(TAG, "FAB shown");
        }
    }

    public void hideFab() {
        // Same guard as showFab; hide animates the button out.
        if (isAdded()) {
            FloatingActionButton fab = requireActivity().findViewById(R.id.button_floating_action_welcome);
            fab.hide();
            Log.d(TAG, "FAB hidden");
        }
    }
}
