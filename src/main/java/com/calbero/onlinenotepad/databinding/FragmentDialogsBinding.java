/*
 * Gives typed access to the fragment_dialogs layout: its LinearLayout root, the dialogMessage text
 * view and a ScrollView. inflate builds the view tree and hands it to bind. bind checks the two
 * children in order and throws a NullPointerException naming the first one that is missing. When
 * both are absent, the message names dialogMessage, because it is checked first.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;

@SuppressWarnings("unused")
public final class FragmentDialogsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final ScrollView scrollView;

  private FragmentDialogsBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogMessage,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.dialogMessage = dialogMessage;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, with the parent used only for its layout params.
    View root = inflater.inflate(R.layout.fragment_dialogs, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, R.id.dialogMessage);
      if (dialogMessage == null) {
        id = R.id.dialogMessage;
        break missingId;
      }

      // Reached only after dialogMessage was found, so a failure here means the scrollView alone
      // is missing.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);
      if (scrollView == null) {
        id = R.id.scrollView;
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new FragmentDialogsBinding((LinearLayout) rootView, dialogMessage, scrollView);
    }
    // The error reports the resource name of whichever id the failed check recorded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
