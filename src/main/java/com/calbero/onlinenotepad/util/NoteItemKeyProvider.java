/*
 * Maps RecyclerView positions to selection keys for the recyclerview-selection library, and back,
 * using the filename at each position in the NoteRecyclerAdapter's filenames list.
 */
package com.calbero.onlinenotepad.util;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calbero.onlinenotepad.adapter.NoteRecyclerAdapter;

public class NoteItemKeyProvider extends ItemKeyProvider<String> {
    private final RecyclerView recyclerView;

    public NoteItemKeyProvider(RecyclerView recyclerView) {
        // SCOPE_MAPPED promises a key for any position, not only for views on screen, which these
        // lookups can give because they read the adapter's whole list.
        super(SCOPE_MAPPED);
        this.recyclerView = recyclerView;
    }

    @Override
    public String getKey(int position) {
        NoteRecyclerAdapter adapter = (NoteRecyclerAdapter) recyclerView.getAdapter();
        if (adapter != null && position >= 0 && position < adapter.filenames.size()) {
            return adapter.filenames.get(position);
        }
        return null;
    }

    @Override
    public int getPosition(String key) {
        NoteRecyclerAdapter adapter = (NoteRecyclerAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            int position = adapter.filenames.indexOf(key);
            return position != -1 ? position : RecyclerView.NO_POSITION;
        }
        return RecyclerView.NO_POSITION;
    }
}
