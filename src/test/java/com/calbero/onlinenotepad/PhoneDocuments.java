package com.calbero.onlinenotepad;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's document provider and media store for the tests: a folder the user picked, or the
 * Downloads, in which the app creates files and writes them. What was written is read back by name.
 */
public class PhoneDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.example.documents";
    public static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    public static final Map<String, String> written = new HashMap<>();

    /** The document picker's folder: the app creates a document in it. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, writable(DocumentsContract.buildDocumentUriUsingTree(TREE, name), name));
        return out;
    }

    /** The media store's Downloads: the app adds a file under a relative path. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        return writable(Uri.withAppendedPath(uri, name), name);
    }

    private Uri writable(Uri uri, String name) {
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> new ByteArrayOutputStream() {
            @Override
            public void close() {
                written.put(name, toString(StandardCharsets.UTF_8));
            }
        });
        return uri;
    }

    @Override
    public boolean onCreate() {
        written.clear();
        return true;
    }

    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return "text/plain"; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
