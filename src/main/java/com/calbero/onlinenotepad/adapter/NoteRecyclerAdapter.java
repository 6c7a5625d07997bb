/*
 * Shows notes in a RecyclerView as cards with a title and date, styled by the display settings
 * given to the constructor. Notes and filenames are kept as two parallel lists, so index i in one
 * matches index i in the other. The filename is both the source of the stable item id and the
 * selection key. updateData replaces both lists and reports the changes through DiffUtil. A
 * SelectionTracker set after construction decides how each card is highlighted, and a tap either
 * toggles selection while one exists or goes to the click listener.
 */
package com.calbero.onlinenotepad.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calbero.onlinenotepad.Config;
import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.model.NoteListItem;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NoteRecyclerAdapter extends RecyclerView.Adapter<NoteRecyclerAdapter.ViewHolder> {

    private final Context context;
    /**
     * Parallel to filenames: the note at index i belongs to the filename at index i, and
     * updateData replaces both lists together.
     */
    private final List<NoteListItem> notes;
    /**
     * Its entries serve as selection keys and as the source of item ids, so it has to keep the
     * same length and order as notes.
     */
    public final List<String> filenames;
    private final OnNoteClickListener onNoteClickListener;
    /**
     * Null until setSelectionTracker is called; binding and clicks treat null as having no
     * selection.
     */
    private SelectionTracker<String> selectionTracker;

    /**
     * Receives the tapped note's filename and adapter position, but only when no selection is
     * active.
     */
    public interface OnNoteClickListener {
        void onNoteClick(String filename, int position);
    }

    private final boolean showDate;
    private final String fontTheme;
    private final String fontSize;

    public NoteRecyclerAdapter(Context context,
                               List<NoteListItem> notes,
                               List<String> filenames,
                               boolean showDate,
                               String fontTheme,
                               String fontSize,
                               OnNoteClickListener listener) {
        this.context = context;
        // The incoming lists are copied, so the caller's later edits to its own lists don't change
        // what is shown; null becomes an empty list.
        this.notes = notes != null ? new ArrayList<>(notes) : new ArrayList<>();
        this.filenames = filenames != null ? new ArrayList<>(filenames) : new ArrayList<>();
        this.showDate = showDate;
        // Null settings fall back to the same choices the switches in onBindViewHolder use: sans
        // serif, and the 18/16 sizes of "normal".
        this.fontTheme = fontTheme != null ? fontTheme : "sans";
        this.fontSize = fontSize != null ? fontSize : "normal";
        this.onNoteClickListener = listener;
        // Ids come from getItemId, which hashes the filename, so a note keeps its id when its
        // position changes.
        setHasStableIds(true);
    }

    /**
     * The tracker is read on every bind and every click, so it has to be set before the user can
     * select rows.
     */
    public void setSelectionTracker(SelectionTracker<String> tracker) {
        this.selectionTracker = tracker;
    }

    /**
     * Replaces both lists in place, diffs them against snapshots of the previous contents, and
     * dispatches the insert, remove, move and change events that result.
     */
    public void updateData(List<NoteListItem> newNotes, List<String> newFilenames) {
        // Snapshots are taken before the fields are cleared, because the diff callback still needs
        // the old rows afterwards.
        final List<NoteListItem> oldNotes = new ArrayList<>(this.notes);
        final List<String> oldFilenames = new ArrayList<>(this.filenames);
        this.notes.clear();
        this.filenames.clear();
        if (newNotes != null) this.notes.addAll(newNotes);
        if (newFilenames != null) this.filenames.addAll(newFilenames);

        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldNotes.size();
            }

            @Override
            public int getNewListSize() {
                // A null newNotes counts as an empty list, so every old row is reported as
                // removed.
                return newNotes != null ? newNotes.size() : 0;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Two rows are the same item when their filenames match; newFilenames must be
                // non-null and at least as long as newNotes, or this throws.
                return oldFilenames.get(oldItemPosition).equals(Objects.requireNonNull(newFilenames).get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                NoteListItem oldNote = oldNotes.get(oldItemPosition);
                NoteListItem newNote = Objects.requireNonNull(newNotes).get(newItemPosition);
                // Contents match when title, date and last-modified time are all equal, and any
                // difference makes that row rebind. Title and date must be non-null, since equals
                // is called on them.
                return oldNote.getTitle().equals(newNote.getTitle()) &&
                        oldNote.getDate().equals(newNote.getDate()) &&
                        oldNote.getLastModified() == newNote.getLastModified();
            }
        });
        diff.dispatchUpdatesTo(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_note, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every styled property is set again on each bind, because a recycled holder still carries
        // the previous row's font, size and selection look.
        NoteListItem noteItem = notes.get(position);
        holder.title.setText(noteItem.getTitle());
        holder.date.setText(noteItem.getDate());

        // --- Set Visibility for the Date based on the setting ---
        holder.date.setVisibility(showDate ? View.VISIBLE : View.GONE);

        // --- Apply Font Styling based on Settings ---
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_color_primary));
        holder.date.setTextColor(ContextCompat.getColor(context, R.color.text_color_primary));

        Typeface typeface;
        // The built-in families are used directly, while named fonts are loaded from resources.
        switch (fontTheme) {
            case "serif":
                typeface = Typeface.SERIF;
                break;
            case "monospace":
                typeface = Typeface.MONOSPACE;
                break;
            case "roboto":
                typeface = ResourcesCompat.getFont(context, R.font.roboto);
                break;
            case "oswald":
                typeface = ResourcesCompat.getFont(context, R.font.oswald);
                break;
            case "lora":
                typeface = ResourcesCompat.getFont(context, R.font.lora);
                break;
            case "caveat":
                typeface = ResourcesCompat.getFont(context, R.font.caveat);
                break;
            case "lobster":
                typeface = ResourcesCompat.getFont(context, R.font.lobster);
                break;
            case "opensans":
                typeface = ResourcesCompat.getFont(context, R.font.opensans);
                break;
            case "sans":
            // Unknown names fall back to sans serif, just as a null setting does.
            default:
                typeface = Typeface.SANS_SERIF;
                break;
        }
        // ResourcesCompat.getFont can return null when a font fails to load, and this branch then
        // uses sans serif.
        if (typeface != null) {
            holder.title.setTypeface(typeface);
            holder.date.setTypeface(typeface);
        } else {
            holder.title.setTypeface(Typeface.SANS_SERIF);
            holder.date.setTypeface(Typeface.SANS_SERIF);
        }
        Log.w(Config.TAG, fontTheme);

        // Sizes are in scaled pixels, and the date is always 2 smaller than the title: "normal"
        // gives 18 and 16. An unknown name sets nothing, so the sizes from the layout or an
        // earlier bind remain.
        switch (fontSize) {
            case "smallest":
                holder.title.setTextSize(14);
                holder.date.setTextSize(12);
                break;
            case "small":
                holder.title.setTextSize(16);
                holder.date.setTextSize(14);
                break;
            case "normal":
                holder.title.setTextSize(18);
                holder.date.setTextSize(16);
                break;
            case "large":
                holder.title.setTextSize(20);
                holder.date.setTextSize(18);
                break;
            case "largest":
                holder.title.setTextSize(24);
                holder.date.setTextSize(22);
                break;
            default:
                break;
        }

        // Selection is looked up by filename, the tracker's key type.
        boolean isSelected = (selectionTracker != null && selectionTracker.isSelected(filenames.get(position)));
        holder.itemView.setActivated(isSelected);

        // A selected card gets a 6-pixel stroke and a highlight background. Other cards get a
        // zero-width stroke, so the stroke colour set there doesn't show.
        if (isSelected) {
            holder.cardView.setStrokeColor(ContextCompat.getColor(context, R.color.note_selected_stroke));
            holder.cardView.setStrokeWidth(6);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.note_selected_bg));
        } else {
            holder.cardView.setStrokeColor(ContextCompat.getColor(context, R.color.text_color_secondary));
            holder.cardView.setStrokeWidth(0);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.note_background));
        }
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is derived from the filename, so it follows the note to any position.
        return filenames.get(position).hashCode();
    }

    /**
     * Non-static, so click handling and selection lookup read the adapter's current filenames and
     * tracker.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        MaterialCardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.note_title);
            date = itemView.findViewById(R.id.note_date);
            cardView = itemView.findViewById(R.id.card_view);
            itemView.setOnClickListener(v -> {
                // The position is read at click time because the holder may have moved since it
                // was bound. NO_POSITION means a layout change is pending, and the size check
                // covers a list that has shrunk.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < filenames.size()) {
                    // While any row is selected, a tap toggles that row's selection instead of
                    // opening the note; once the selection is empty, taps go to the listener
                    // again.
                    if (selectionTracker != null && selectionTracker.hasSelection()) {
                        String key = filenames.get(position);
                        if (selectionTracker.isSelected(key)) {
                            selectionTracker.deselect(key);
                        } else {
                            selectionTracker.select(key);
                        }
                    } else if (onNoteClickListener != null) {
                        onNoteClickListener.onNoteClick(filenames.get(position), position);
                    }
                }
            });
        }

        /**
         * Gives the selection library this row's position and filename key, so a touch can be
         * mapped to a selectable item.
         */
        public ItemDetailsLookup.ItemDetails<String> getItemDetails() {
            return new ItemDetailsLookup.ItemDetails<String>() {
                @Override
                public int getPosition() {
                    return getBindingAdapterPosition();
                }

                @Override
                public String getSelectionKey() {
                    int position = getBindingAdapterPosition();
                    if (position >= 0 && position < filenames.size()) {
                        return filenames.get(position);
                    }
                    // A null key tells the selection library that this row currently has no item,
                    // for example while its position is unknown.
                    return null;
                }
            };
        }
    }
}
