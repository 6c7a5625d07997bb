/*
 * Builds the About dialog, an AlertDialog whose custom view shows "v. " plus the installed version
 * name, then the about text with clickable links, and one close button. If the activity is gone or
 * finishing, creation returns an empty dialog instead. onDestroyView dismisses the dialog if it is
 * still showing.
 */
package com.calbero.onlinenotepad.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calbero.onlinenotepad.R;

public class AboutDialogFragment extends DialogFragment {
    private static final String TAG = "FragmentNameDialog";

    TextView textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty AlertDialog still gives the framework a dialog to manage, without inflating
        // the layout or querying the package.
        if (getActivity() == null || getActivity().isFinishing()) {
            Log.d(TAG, "Skipping dialog creation: Activity is null or finishing");
            return new AlertDialog.Builder(requireContext()).create();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // The view is inflated with no parent because the AlertDialog supplies its own container
        // through setView.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_dialogs, null);

        // The positive button has a null listener, so a tap only closes the dialog.
        builder.setView(view)
                .setTitle(R.string.dialog_about_title)
                .setPositiveButton(R.string.action_close, null);

        String version = null;
        try {
            // Flags 0 ask for basic package data only, which includes versionName.
            PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        textView = view.findViewById(R.id.dialogMessage);
        textView.setText("v. " + version + "\n" + getString(R.string.dialog_about_message));
        // LinkMovementMethod lets the user tap link spans in the about text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only dismiss the dialog in onDestroyView if it's still showing
        if (getDialog() != null && getDialog().isShowing()) {
            // Any exception thrown by dismiss is logged, not passed on, so tearing down the view
            // never fails here.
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
        Log.d(TAG, "Detached from activity");
    }
}
