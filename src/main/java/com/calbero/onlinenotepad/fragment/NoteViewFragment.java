/*
 * Shows one note read-only. onViewCreated asks the host activity, through Listener, to load the
 * text by filename, keeps it in contents for the menu actions, and watches the row's LiveData for
 * the title. Menu items and key shortcuts either call back to the host or act on contents
 * directly. Going back or deleting replaces the noteViewEdit pane with the list or the welcome
 * fragment, chosen by the layout's tag. binding exists only between onCreateView and
 * onDestroyView, so late callbacks check it before touching views.
 */
package com.calbero.onlinenotepad.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.databinding.FragmentNoteViewBinding;
import com.calbero.onlinenotepad.fragment.dialog.EditTitleDialogFragment;
import com.calbero.onlinenotepad.util.AppController;
import com.calbero.onlinenotepad.util.NoteDeletionUtils;
import com.calbero.onlinenotepad.util.TextViewClickMovement;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Read-only screen for one note, named by the "filename" argument, hosted by an activity that
 * implements Listener. Its menu edits, deletes, shares, exports, prints, speaks or copies the note.
 */
public class NoteViewFragment extends BaseFragment implements MenuProvider {

    private static final String TAG = "NoteViewFragment";
    private FragmentNoteViewBinding binding;
    private AppController controller;
    private String filename;
    /**
     * Empty until the load succeeds, so share, copy, speak and print before then use an empty
     * string.
     */
    private String contents = "";
    private Listener listener; // Implemented by the host activity

    /**
     * Callbacks into the host activity. onAttach throws if the context does not implement this
     * interface.
     */
    public interface Listener {
        void loadNote(String filename, MainActivity.LoadNoteCallback callback);

        void showDeleteDialog();

        void exportNote(String filename);

        void exportNotePDF(String filename);

        void printNote(String contents);

        NoteDeletionUtils getNoteDeletionUtils();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that is not a Listener fails here at attach, not later at the first callback.
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement Listener");
        }
        controller = AppController.getInstance();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentNoteViewBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view's lifecycle, the menu goes away when the view is destroyed, with no
        // matching remove call.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar())
                .setDisplayHomeAsUpEnabled(true);
        MaterialToolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // In two columns the view pane is raised above the list, as the editor does.
        if (requireActivity().findViewById(R.id.layoutMain).getTag().equals("main-layout-large")) {
            requireActivity().findViewById(R.id.noteList).animate().z(0);
            // The elevation comes from a dimension chosen by orientation, so landscape and
            // portrait can raise the pane by different amounts.
            requireActivity().findViewById(R.id.noteViewEdit).animate().z(getResources().getDimensionPixelSize(
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? R.dimen.note_view_edit_elevation_land : R.dimen.note_view_edit_elevation));
        }

        // A tapped link opens in the app that views it.
        binding.textView.setMovementMethod(new TextViewClickMovement() {
            @Override
            public void onLinkClick(String url) {
                try {
                    // ActivityNotFoundException is caught because a URL whose scheme no installed
                    // app handles would otherwise crash the screen.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException e) {
                    Log.e(TAG, "No app opens " + url, e);
                }
            }
        });

        applyFontAndSize(binding.textView);
        // A missing argument gives an empty filename, which the load and the title query both
        // receive as is.
        filename = requireArguments().getString("filename", "");
        listener.loadNote(filename, new MainActivity.LoadNoteCallback() {
            @Override
            public void onSuccess(String content) {
                // The load may finish after onDestroyView has cleared binding, and then the result
                // is dropped.
                if (binding != null) {
                    contents = content;
                    binding.textView.setText(content);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error loading note: " + filename, e);
                // isAdded guards showToast and the pane replacement, which need the context and
                // fragment manager that a detached fragment no longer has.
                if (isAdded()) {
                    showToast(R.string.error_loading_note);
                    navigateToListOrWelcome();
                }
            }
        });
        // The title follows the database, so a title changed in the dialog shows at once.
        controller.getDatabase().notesDao().getNoteByFilenameLive(filename).observe(getViewLifecycleOwner(), note -> {
            // Null arrives when no row has that filename, for example after a delete, and then the
            // title is left as it was.
            if (note != null) {
                requireActivity().setTitle(note.title);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Speech is stopped here too, so leaving by any route, not only back, ends reading aloud.
        controller.stopSpeak();
        // The toolbar belongs to the activity, and unsetting the listener keeps it from calling
        // this fragment after its view is gone.
        MaterialToolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(null);
        }
        // Cleared so that the destroyed view hierarchy is not held and late load callbacks see
        // null.
        binding = null;
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.note_view, menu);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_edit) {
            openEditor();
        } else if (id == R.id.action_edit_title) {
            // The dialog gets only the filename. The new title shows here through the LiveData
            // observer set up in onViewCreated.
            EditTitleDialogFragment.newInstance(filename).show(getParentFragmentManager(), "edit_title");
        } else if (id == R.id.action_delete) {
            listener.showDeleteDialog();
        } else if (id == R.id.action_share) {
            shareNote();
        } else if (id == R.id.action_export) {
            listener.exportNote(filename);
        } else if (id == R.id.action_export_pdf) {
            listener.exportNotePDF(filename);
        } else if (id == R.id.action_print) {
            // Print, speak and copy use the text held in contents, not a fresh read of the
            // database.
            listener.printNote(contents);
        } else if (id == R.id.action_speak) {
            controller.speak(contents);
        } else if (id == R.id.action_copy_text) {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.action_copy_text), contents));
            showToast(R.string.note_text_copied);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Ctrl shortcuts of the menu: D deletes, H shares, E edits.
     */
    public void dispatchKeyShortcutEvent(int keyCode) {
        // Any other key code falls through and does nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_D:
                listener.showDeleteDialog();
                break;
            case KeyEvent.KEYCODE_H:
                shareNote();
                break;
            case KeyEvent.KEYCODE_E:
                openEditor();
                break;
        }
    }

    /**
     * The delete dialog's answer: the note goes, and so does this screen.
     */
    public void onDeleteDialogPositiveClick() {
        // deleteNotes takes a list, so the single filename is wrapped in a mutable one.
        listener.getNoteDeletionUtils().deleteNotes(new ArrayList<>(Collections.singletonList(filename)));
        navigateToListOrWelcome();
    }

    public void onBackPressed() {
        controller.stopSpeak();
        navigateToListOrWelcome();
    }

    public String getFilename() {
        return filename;
    }

    private void shareNote() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, contents);
        intent.setType("text/plain");
        // The chooser lets the user pick the receiving app each time instead of a default one.
        startActivity(Intent.createChooser(intent, getString(R.string.send_to)));
    }

    private void openEditor() {
        Bundle args = new Bundle();
        args.putString("filename", filename);
        // The editor replaces this fragment in the same pane and gets the same filename argument.
        // The transaction is not added to the back stack.
        Fragment fragment = new NoteEditFragment();
        fragment.setArguments(args);
        getParentFragmentManager().beginTransaction()
                .replace(R.id.noteViewEdit, fragment, "NoteEditFragment")
                .commit();
    }

    private void navigateToListOrWelcome() {
        // One column shows the list here; in two columns the list is beside, so the welcome pane.
        boolean normal = requireActivity().findViewById(R.id.layoutMain).getTag().equals("main-layout-normal");
        // commit is asynchronous, so the replacement happens on a later pass of the main looper.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.noteViewEdit, normal ? new NoteListFragment() : new WelcomeFragment(),
                        normal ? "NoteListFragment" : "WelcomeFragment")
                .commit();
    }
}
