/*
 * Gives typed access to the dialog_edit_title layout, whose root is a LinearLayout holding the
 * edit_title_input text field. inflate builds the view tree and passes it to bind, which throws a
 * NullPointerException naming the field's id if the field is missing.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;

@SuppressWarnings("unused")
public final class DialogEditTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTitleInput;

  private DialogEditTitleBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editTitleInput) {
    this.rootView = rootView;
    this.editTitleInput = editTitleInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation; it is added below only when the caller asks.
    View root = inflater.inflate(R.layout.dialog_edit_title, parent, false);
    if (attachToParent) {
      // A null parent here throws, so attachToParent true requires one.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      EditText editTitleInput = ViewBindings.findChildViewById(rootView, R.id.edit_title_input);
      if (editTitleInput == null) {
        // id is recorded only on failure, because the error message below is its only use.
        id = R.id.edit_title_input;
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new DialogEditTitleBinding((LinearLayout) rootView, editTitleInput);
    }
    // The message gives the resource name rather than the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
