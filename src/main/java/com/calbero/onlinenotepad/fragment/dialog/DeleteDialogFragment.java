/*
 * Confirmation dialog for deleting that reports a confirmed delete through its Listener interface.
 * The listener is picked on attach, and a parent fragment is preferred over the host context. If
 * neither implements Listener, attach throws. An int "dialog_title" argument can replace the
 * default title resource. The listener is cleared on detach, and a positive click with no listener
 * only logs a warning.
 */
package com.calbero.onlinenotepad.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calbero.onlinenotepad.R;

public class DeleteDialogFragment extends DialogFragment {

    Listener listener;
    private static final String TAG = "DeleteDialogFragment";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: context=" + context.getClass().getSimpleName());
        // The parent fragment comes first, so a dialog shown from a fragment's child manager
        // reports there even if the activity also implements Listener.
        Fragment targetFragment = getParentFragment();
        if (targetFragment instanceof Listener) {
            listener = (Listener) targetFragment;
            Log.d(TAG, "Listener set to parent fragment: " + targetFragment.getClass().getSimpleName());
        } else if (context instanceof Listener) {
            listener = (Listener) context;
            Log.d(TAG, "Listener set to activity: " + context.getClass().getSimpleName());
        } else {
            Log.e(TAG, "No suitable listener found");
            throw new RuntimeException(context + " must implement DeleteDialogFragment.Listener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // No arguments, or arguments without the key, both fall back to the default delete title
        // resource.
        int dialogTitle = args != null ? args.getInt("dialog_title", R.string.dialog_delete_button_title) : R.string.dialog_delete_button_title;

        return new AlertDialog.Builder(requireContext())
                .setTitle(dialogTitle)
                .setMessage(R.string.action_delete)
                .setPositiveButton(R.string.action_delete, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDeleteDialogPositiveClick();
                        Log.d(TAG, "Positive button clicked, listener notified");
                    } else {
                        Log.w(TAG, "Listener is null");
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the dialog stops holding the parent fragment or activity.
        listener = null;
    }

    public interface Listener {
        void onDeleteDialogPositiveClick();
    }
}
