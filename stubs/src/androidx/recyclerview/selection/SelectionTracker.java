/*
 * Stand-in for androidx.recyclerview:recyclerview-selection, which the registry does not serve:
 * a small working replacement with the members this app calls, written from its callers.
 */
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the selected keys of a RecyclerView: a long press on a row selects it, a tap while nothing
 * is selected activates the row. Each change rebinds the changed row and tells the observers.
 */
public class SelectionTracker<K> {
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final ItemDetailsLookup<K> detailsLookup;
    private final OnItemActivatedListener<K> activatedListener;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    SelectionTracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                     ItemDetailsLookup<K> detailsLookup, OnItemActivatedListener<K> activatedListener) {
        this.recyclerView = recyclerView;
        this.keyProvider = keyProvider;
        this.detailsLookup = detailsLookup;
        this.activatedListener = activatedListener;
        recyclerView.addOnItemTouchListener(new TouchHandler());
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return selection.keys.contains(key);
    }

    public boolean select(@NonNull K key) {
        return changed(key, selection.keys.add(key));
    }

    public boolean deselect(@NonNull K key) {
        return changed(key, selection.keys.remove(key));
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) {
            return false;
        }
        for (K key : new ArrayList<>(selection.keys)) {
            selection.keys.remove(key);
            rebind(key);
        }
        notifyObservers();
        return true;
    }

    private boolean changed(K key, boolean changed) {
        if (changed) {
            rebind(key);
            notifyObservers();
        }
        return changed;
    }

    private void rebind(K key) {
        int position = keyProvider.getPosition(key);
        if (position != RecyclerView.NO_POSITION && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    private void notifyObservers() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    /**
     * Watches the gestures on the list. Once a long press selected a row or a tap activated one,
     * the rest of that gesture is taken from the row, so the row's own click does not run too.
     */
    private final class TouchHandler extends GestureDetector.SimpleOnGestureListener
            implements RecyclerView.OnItemTouchListener {
        private final GestureDetector detector = new GestureDetector(recyclerView.getContext(), this);
        private boolean consumed;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                consumed = false;
            }
            detector.onTouchEvent(e);
            return consumed;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public void onLongPress(@NonNull MotionEvent e) {
            ItemDetailsLookup.ItemDetails<K> item = detailsLookup.getItemDetails(e);
            if (item != null && item.getSelectionKey() != null) {
                consumed = select(item.getSelectionKey()) || consumed;
            }
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            ItemDetailsLookup.ItemDetails<K> item = detailsLookup.getItemDetails(e);
            if (!hasSelection() && activatedListener != null && item != null && item.getSelectionKey() != null) {
                consumed = activatedListener.onItemActivated(item, e);
            }
            return consumed;
        }
    }

    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }

    public static final class Builder<K> {
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private OnItemActivatedListener<K> activatedListener;

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                       @NonNull ItemKeyProvider<K> keyProvider, @NonNull ItemDetailsLookup<K> detailsLookup,
                       @NonNull StorageStrategy<K> storage) {
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
        }

        public Builder<K> withOnItemActivatedListener(@NonNull OnItemActivatedListener<K> listener) {
            this.activatedListener = listener;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(recyclerView, keyProvider, detailsLookup, activatedListener);
        }
    }
}
