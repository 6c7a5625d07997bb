/*
 * Exit confirmation dialog with OK and cancel buttons, each passed on to the host activity through
 * its Listener interface. onAttach casts the activity to Listener, throwing if it does not
 * implement it, and onDetach drops the reference. A host that is gone or finishing gets an empty
 * dialog instead. onDestroyView dismisses the dialog if it is still showing.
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

public class ExitDialogFragment extends DialogFragment {

    private static final String TAG = "ExitDialog";

    public interface Listener {
        void onExitDialogPositiveClick();
        void onExitDialogNegativeClick();
    }

    private Listener listener;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the check, and its ClassCastException is rethrown with a message that
            // names the activity.
            listener = (Listener) activity;
            Log.d(TAG, "Attached to activity");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The empty dialog has no buttons, so a finishing host never receives a callback from it.
        if (getActivity() == null || getActivity().isFinishing()) {
            Log.d(TAG, "Skipping dialog creation: Activity is null or finishing");
            return new AlertDialog.Builder(requireContext()).create();
        }
        Log.d(TAG, "Creating dialog");
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.exit_dialog)
                .setMessage(R.string.dialog_are_you_sure)
                .setPositiveButton(R.string.ok, (dialog1, which) -> {
                    Log.d(TAG, "Positive button clicked");
                    // listener is set in onAttach and cleared in onDetach, so button callbacks
                    // expect the fragment to be attached.
                    listener.onExitDialogPositiveClick();
                })
                .setNegativeButton(R.string.action_cancel, (dialog1, which) -> {
                    Log.d(TAG, "Negative button clicked");
                    listener.onExitDialogNegativeClick();
                })
                .setCancelable(true)
                .create();
        // The show listener only logs, and back or an outside tap cancels without calling the
        // listener.
        dialog.setOnShowListener(dialogInterface -> Log.d(TAG, "Dialog shown"));
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An exception from dismiss is logged and not passed on.
        if (getDialog() != null && getDialog().isShowing()) {
            try {
                getDialog().dismiss();
                Log.d(TAG, "Dialog dismissed in onDestroyView");
            } catch (Exception e) {
                Log.e(TAG, "Error dismissing dialog in onDestroyView", e);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        Log.d(TAG, "Detached from activity");
    }
}
