/*
 * Wraps one note entry view from the item_note layout: a MaterialCardView root with date and title
 * text views inside it. inflate builds the card and passes it to bind. bind uses the card itself
 * as cardView and finds the two text views by id. If one is missing, it fails with a
 * NullPointerException that names the first id not found.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemNoteBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final TextView noteDate;

    @NonNull
    public final TextView noteTitle;

    private ItemNoteBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView cardView, @NonNull TextView noteDate, @NonNull TextView noteTitle) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.noteDate = noteDate;
        this.noteTitle = noteTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With a non-null parent and attachToParent false, the card gets layout parameters from
        // the parent but is not added to it.
        View root = inflater.inflate(R.layout.item_note, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemNoteBinding bind(@NonNull View rootView) {
        // The cast comes first; a root that is not a MaterialCardView throws ClassCastException
        // before the text views are looked up.
        MaterialCardView cardView = (MaterialCardView) rootView;

        int id = R.id.note_date;
        TextView noteDate = ViewBindings.findChildViewById(rootView, id);
        if (noteDate == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The date is checked before the title, so if both are absent the exception names the date
        // id.
        id = R.id.note_title;
        TextView noteTitle = ViewBindings.findChildViewById(rootView, id);
        if (noteTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // cardView is passed as both rootView and cardView, so getRoot and the public field return
        // the same object.
        return new ItemNoteBinding(cardView, cardView, noteDate, noteTitle);
    }
}
