/*
 * Confirmation dialog for the editor's Save. It carries no arguments, so the host activity's
 * Listener must already know which note is being edited when either button calls back.
 */
package com.calbero.onlinenotepad.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calbero.onlinenotepad.R;

/**
 * Asks before the editor's Save stores the note. Both answers go to the host activity.
 */
public class SaveButtonDialogFragment extends DialogFragment {

    public interface Listener {
        void onSaveDialogPositiveClick();
        void onSaveDialogNegativeClick();
    }

    private Listener listener;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try {
            // Casting at attach makes a host without Listener fail immediately.
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Dismissing the dialog outside the buttons calls neither callback, since only the two
        // buttons are wired.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_save_button_title)
                .setPositiveButton(R.string.action_save, (dialog, which) -> listener.onSaveDialogPositiveClick())
                .setNegativeButton(R.string.action_discard, (dialog, which) -> listener.onSaveDialogNegativeClick())
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the dialog keeps no reference to the activity once detached.
        listener = null;
    }
}
