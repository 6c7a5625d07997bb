/*
 * Binds the fragment_note_view layout to final fields; its LinearLayout root contains a ScrollView
 * and a TextView. inflate creates the view tree and passes it to bind. bind reuses the root as
 * layoutNoteView and looks up the other two views by id. If a view is not found, it throws a
 * NullPointerException that names the first missing id.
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

public final class FragmentNoteViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout layoutNoteView;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView textView;

    private FragmentNoteViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutNoteView, @NonNull ScrollView scrollView, @NonNull TextView textView) {
        this.rootView = rootView;
        this.layoutNoteView = layoutNoteView;
        this.scrollView = scrollView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNoteViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNoteViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_note_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNoteViewBinding bind(@NonNull View rootView) {
        // The cast comes before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException before missing children are checked.
        LinearLayout layoutNoteView = (LinearLayout) rootView;

        // findChildViewById searches only below the root, so the root's own id can never satisfy
        // this lookup.
        int id = R.id.scrollView;
        ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
        if (scrollView == null) {
            // The message carries the resource name of the missing id, not just its number.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.textView;
        TextView textView = ViewBindings.findChildViewById(rootView, id);
        if (textView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The same root object is passed twice, once for getRoot and once as layoutNoteView.
        return new FragmentNoteViewBinding((LinearLayout) rootView, layoutNoteView, scrollView, textView);
    }
}
