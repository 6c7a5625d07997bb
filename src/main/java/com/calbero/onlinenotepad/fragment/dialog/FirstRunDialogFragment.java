/*
 * Shows a dialog with the app name as title, a first-run message and one OK button, and reports
 * the OK click to the hosting activity through the Listener interface. The host is captured as the
 * listener in onAttach and released in onDetach, so the click callback depends on the fragment
 * still being attached. onDestroyView dismisses a dialog that is still on screen when the
 * fragment's view is torn down.
 */
package com.calbero.onlinenotepad.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calbero.onlinenotepad.R;

public class FirstRunDialogFragment extends DialogFragment {

    private static final String TAG = "FirstRunDialog";

    /**
     * Callback the hosting activity must implement; onAttach enforces this with a cast when the
     * fragment attaches.
     */
    public interface Listener {
        void onFirstRunDialogPositiveClick();
    }

    private Listener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (Listener) activity;
            Log.d(TAG, "Attached to activity");
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity, so a host without the interface fails
            // at attach time rather than at the first click.
            throw new ClassCastException(activity + " must implement Listener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null || getActivity().isFinishing()) {
            // Return a minimal dialog instead of null to prevent crashes
            Log.d(TAG, "Skipping dialog creation: Activity is null or finishing");
            // An empty dialog keeps the non-null return that onCreateDialog requires;
            // requireContext throws IllegalStateException if the fragment has no context at all.
            return new AlertDialog.Builder(requireContext()).create();
        }

        Log.d(TAG, "Creating dialog");
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.first_run)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    Log.d(TAG, "Positive button clicked");
                    // listener is set in onAttach and cleared in onDetach, so this call reaches
                    // the activity only while the fragment is attached.
                    listener.onFirstRunDialogPositiveClick();
                })
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(d -> Log.d(TAG, "Dialog shown"));

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a dialog still showing is dismissed, and any failure is logged and swallowed so the
        // rest of the teardown continues.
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
        listener = null; // Avoid memory leaks
        Log.d(TAG, "Detached from activity");
    }
}
