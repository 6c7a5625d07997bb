/*
 * Dialog that asks whether to keep the editor's changes. It reads the filename argument when it is
 * built and hands that filename back through the activity's Listener for either button, so the
 * activity knows which note to save or discard.
 */
package com.calbero.onlinenotepad.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calbero.onlinenotepad.R;

/**
 * Asks whether to save the editor's changes on leaving. Both answers go to the host activity with
 * the "filename" argument.
 */
public class BackButtonDialogFragment extends DialogFragment {

    private static final String TAG = "BackDialog";

    public interface Listener {
        void onBackDialogPositiveClick(String filename);
        void onBackDialogNegativeClick(String filename);
    }

    private Listener listener;

    /**
     * A host that does not implement Listener fails at attach rather than at the first click.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try {
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A missing argument bundle yields a null filename, which is passed on to the listener
        // unchanged.
        String filename = getArguments() != null ? getArguments().getString("filename") : null;
        Log.d(TAG, "Creating dialog for " + filename);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_save_changes)
                .setPositiveButton(R.string.action_save, (dialog, which) -> listener.onBackDialogPositiveClick(filename))
                .setNegativeButton(R.string.action_discard, (dialog, which) -> listener.onBackDialogNegativeClick(filename))
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the dialog holds no reference to the activity after detach.
        listener = null;
    }
}
