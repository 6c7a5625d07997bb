/*
 * Maps a touch point to the selection details of the note row beneath it, which the selection
 * library uses to pick rows by their String key.
 */
package com.calbero.onlinenotepad.util;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

import com.calbero.onlinenotepad.adapter.NoteRecyclerAdapter;

/**
 * Finds the note row under a touch, for the selection tracker.
 */
public class NoteDetailsLookup extends ItemDetailsLookup<String> {
    private final RecyclerView recyclerView;

    public NoteDetailsLookup(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Nullable
    @Override
    public ItemDetails<String> getItemDetails(@NonNull MotionEvent e) {
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Only rows of NoteRecyclerAdapter carry details. Any other child, or empty space, gives
        // null, which the selection library treats as no item.
        if (view != null && recyclerView.getChildViewHolder(view) instanceof NoteRecyclerAdapter.ViewHolder) {
            return ((NoteRecyclerAdapter.ViewHolder) recyclerView.getChildViewHolder(view)).getItemDetails();
        }
        return null;
    }
}
