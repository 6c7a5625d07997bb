/*
 * Gives typed access to the views of the activity_note_edit layout: the root LinearLayout, which
 * is also exposed as layoutMain, the noteViewEdit container and the toolbar. inflate builds the
 * view tree and passes it to bind. bind requires both children and throws a NullPointerException
 * naming the first id it can't find.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;
import com.google.android.material.appbar.MaterialToolbar;

@SuppressWarnings("unused")
public final class ActivityNoteEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final LinearLayout noteViewEdit;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityNoteEditBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutMain, @NonNull LinearLayout noteViewEdit,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.layoutMain = layoutMain;
    this.noteViewEdit = noteViewEdit;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoteEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoteEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater still gets the parent, so the root receives fitting layout params even though
    // it isn't attached here.
    View root = inflater.inflate(R.layout.activity_note_edit, parent, false);
    if (attachToParent) {
      // Only valid with a non-null parent; a null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoteEditBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was missing.
    missingId: {
      // The cast fails unless the layout's root is a LinearLayout.
      LinearLayout layoutMain = (LinearLayout) rootView;
      id = R.id.noteViewEdit;
      LinearLayout noteViewEdit = ViewBindings.findChildViewById(rootView, id);
      if (noteViewEdit == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityNoteEditBinding((LinearLayout) rootView, layoutMain, noteViewEdit,
          toolbar);
    }
    // The numeric id is turned into its resource name so the error says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
