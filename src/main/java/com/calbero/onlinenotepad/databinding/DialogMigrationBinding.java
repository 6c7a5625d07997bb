/*
 * Gives typed access to the dialog_migration layout: its LinearLayout root and the
 * migration_message text view. inflate builds the view tree and forwards it to bind. bind checks
 * for that single child and throws a NullPointerException naming its id when it is absent, so a
 * returned binding always has both fields set.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;

@SuppressWarnings("unused")
public final class DialogMigrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView migrationMessage;

  private DialogMigrationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView migrationMessage) {
    this.rootView = rootView;
    this.migrationMessage = migrationMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMigrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMigrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and with the parent only as a layout-params source.
    View root = inflater.inflate(R.layout.dialog_migration, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMigrationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      TextView migrationMessage = ViewBindings.findChildViewById(rootView, R.id.migration_message);
      if (migrationMessage == null) {
        // id is recorded only on failure, because only the error message uses it.
        id = R.id.migration_message;
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new DialogMigrationBinding((LinearLayout) rootView, migrationMessage);
    }
    // The numeric id is turned into its resource name for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
