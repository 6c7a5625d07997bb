/*
 * Gives typed access to the views of the activity_main layout: the root LinearLayout, which is
 * also exposed as layoutMain, the content, noteList and noteViewEdit containers, and the toolbar.
 * inflate builds the view tree and hands it to bind. bind finds each child by id and throws a
 * NullPointerException naming the first required id it can't find.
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
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final LinearLayout noteList;

  @NonNull
  public final LinearLayout noteViewEdit;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull LinearLayout layoutMain, @NonNull LinearLayout noteList,
      @NonNull LinearLayout noteViewEdit, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.layoutMain = layoutMain;
    this.noteList = noteList;
    this.noteViewEdit = noteViewEdit;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and added to parent by hand when asked. Passing parent
    // still lets the inflater create fitting layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup records its id and breaks out of this labeled block to the shared error
    // path below.
    missingId: {
      // content is not null-checked, so binding still succeeds when the layout lacks it.
      LinearLayout content = ViewBindings.findChildViewById(rootView, R.id.content);
      // The root itself must be a LinearLayout, or the cast throws; it also serves as layoutMain.
      LinearLayout layoutMain = (LinearLayout) rootView;
      id = R.id.noteList;
      LinearLayout noteList = ViewBindings.findChildViewById(rootView, id);
      if (noteList == null) {
        break missingId;
      }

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

      return new ActivityMainBinding((LinearLayout) rootView, content, layoutMain, noteList,
          noteViewEdit, toolbar);
    }
    // getResourceName turns the recorded numeric id into a readable name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
