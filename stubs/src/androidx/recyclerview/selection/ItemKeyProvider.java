/*
 * Stand-in for androidx.recyclerview:recyclerview-selection, which the registry does not serve:
 * a small working replacement with the members this app calls, written from its callers.
 */
package androidx.recyclerview.selection;

/**
 * Maps selection keys to adapter positions and back.
 */
public abstract class ItemKeyProvider<K> {
    /** Every key can be mapped, not only those of the rows on screen. */
    public static final int SCOPE_MAPPED = 0;

    protected ItemKeyProvider(int scope) {
    }

    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
