/*
 * Gives typed access to the dialog_layout layout: its RelativeLayout root and the token_dialog
 * text view. inflate builds the view tree and hands it to bind. bind looks up that one required
 * child and throws a NullPointerException naming its id when the child is missing.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;

@SuppressWarnings("unused")
public final class DialogLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tokenDialog;

  private DialogLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView tokenDialog) {
    this.rootView = rootView;
    this.tokenDialog = tokenDialog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens separately below.
    View root = inflater.inflate(R.layout.dialog_layout, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this call fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      TextView tokenDialog = ViewBindings.findChildViewById(rootView, R.id.token_dialog);
      if (tokenDialog == null) {
        // id is set only on this failure path, since the error message is its only use.
        id = R.id.token_dialog;
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new DialogLayoutBinding((RelativeLayout) rootView, tokenDialog);
    }
    // The resource name makes the exception say which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
