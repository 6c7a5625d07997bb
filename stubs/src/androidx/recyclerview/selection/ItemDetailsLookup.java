/*
 * Stand-in for androidx.recyclerview:recyclerview-selection, which the registry does not serve:
 * a small working replacement with the members this app calls, written from its callers.
 */
package androidx.recyclerview.selection;

import android.view.MotionEvent;

/**
 * Tells which item a touch lands on.
 */
public abstract class ItemDetailsLookup<K> {

    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
