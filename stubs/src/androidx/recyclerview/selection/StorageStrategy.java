/*
 * Stand-in for androidx.recyclerview:recyclerview-selection, which the registry does not serve:
 * a small working replacement with the members this app calls, written from its callers.
 */
package androidx.recyclerview.selection;

/**
 * The type of the selection keys.
 */
public final class StorageStrategy<K> {

    private StorageStrategy() {
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>();
    }
}
