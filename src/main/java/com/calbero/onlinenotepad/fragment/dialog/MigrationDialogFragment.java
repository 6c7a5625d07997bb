package com.calbero.onlinenotepad.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calbero.onlinenotepad.databinding.DialogMigrationBinding;

/**
 * Shown while the legacy notes move into the database; MainActivity dismisses it when the
 * migration work ends.
 */
public class MigrationDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setView(DialogMigrationBinding.inflate(getLayoutInflater()).getRoot())
                .create();
    }
}
