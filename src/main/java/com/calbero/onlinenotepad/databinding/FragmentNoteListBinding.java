/*
 * Collects typed references to the views of the fragment_note_list layout, whose root is a
 * FrameLayout. The views below that root are a floating action button, an empty-state text view, a
 * list layout, a RecyclerView and a SwipeRefreshLayout. inflate creates the tree and passes it to
 * bind. Unlike layouts whose root doubles as a field, every public view here, including
 * layoutNoteList, is found by id beneath the root. The root is reachable only through getRoot.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentNoteListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FloatingActionButton buttonFloatingAction;

    @NonNull
    public final TextView empty;

    @NonNull
    public final LinearLayout layoutNoteList;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeLayout;

    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null.
     */
    private FragmentNoteListBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionButton buttonFloatingAction, @NonNull TextView empty, @NonNull LinearLayout layoutNoteList, @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeLayout) {
        this.rootView = rootView;
        this.buttonFloatingAction = buttonFloatingAction;
        this.empty = empty;
        this.layoutNoteList = layoutNoteList;
        this.recyclerView = recyclerView;
        this.swipeLayout = swipeLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNoteListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNoteListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent without attaching lets the inflater take layout parameters for the root
        // from that parent. With a null parent, the root's layout attributes are not applied.
        View root = inflater.inflate(R.layout.fragment_note_list, parent, false);
        if (attachToParent) {
            // Attaching happens only after inflation, so parent must be non-null whenever
            // attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNoteListBinding bind(@NonNull View rootView) {
        int id;

        // Lookups run in a fixed order and the first missing id ends the method. If several views
        // are absent, only the button's id would be reported.
        id = R.id.button_floating_action;
        FloatingActionButton buttonFloatingAction = ViewBindings.findChildViewById(rootView, id);
        if (buttonFloatingAction == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.empty;
        TextView empty = ViewBindings.findChildViewById(rootView, id);
        if (empty == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.layoutNoteList;
        // layoutNoteList is a descendant found by id, not the root, because the root of this
        // layout is a FrameLayout.
        LinearLayout layoutNoteList = ViewBindings.findChildViewById(rootView, id);
        if (layoutNoteList == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.swipe_layout;
        SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
        if (swipeLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root is cast to FrameLayout only after all five lookups succeed. A root of another
        // type gets past them and fails here with ClassCastException.
        return new FragmentNoteListBinding((FrameLayout) rootView, buttonFloatingAction, empty, layoutNoteList, recyclerView, swipeLayout);
    }
}
