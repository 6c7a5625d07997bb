/*
 * Holds typed references to the views of the fragment_note_edit layout, whose root is a
 * LinearLayout. Either inflate overload creates the view tree without attaching it, adds it to a
 * parent if asked, and then hands the root to bind. bind looks up each required child by id and
 * throws if any is absent. The root LinearLayout is stored twice: once as rootView for getRoot and
 * once as the public layoutNoteEdit field.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;

public final class FragmentNoteEditBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText editText1;

    @NonNull
    public final EditText editTitleInput;

    @NonNull
    public final LinearLayout layoutNoteEdit;

    @NonNull
    public final ScrollView scrollView1;

    private FragmentNoteEditBinding(@NonNull LinearLayout rootView, @NonNull EditText editText1, @NonNull EditText editTitleInput, @NonNull LinearLayout layoutNoteEdit, @NonNull ScrollView scrollView1) {
        this.rootView = rootView;
        this.editText1 = editText1;
        this.editTitleInput = editTitleInput;
        this.layoutNoteEdit = layoutNoteEdit;
        this.scrollView1 = scrollView1;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNoteEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNoteEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The tree is always inflated with attach set to false, so the inflater returns the
        // layout's own root rather than the parent, and attaching is left to addView below.
        View root = inflater.inflate(R.layout.fragment_note_edit, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null or this call throws a
            // NullPointerException; the one-argument inflate always passes false.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNoteEditBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.editText1;
        EditText editText1 = ViewBindings.findChildViewById(rootView, id);
        if (editText1 == null) {
            // getResourceName turns the numeric id into its resource name, so the message names
            // the missing view rather than showing a bare integer.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.editTitleInput;
        EditText editTitleInput = ViewBindings.findChildViewById(rootView, id);
        if (editTitleInput == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // No lookup is done here: the root itself becomes layoutNoteEdit. The cast throws
        // ClassCastException if the root is not a LinearLayout.
        LinearLayout layoutNoteEdit = (LinearLayout) rootView;

        id = R.id.scrollView1;
        ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
        if (scrollView1 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        return new FragmentNoteEditBinding((LinearLayout) rootView, editText1, editTitleInput, layoutNoteEdit, scrollView1);
    }
}
