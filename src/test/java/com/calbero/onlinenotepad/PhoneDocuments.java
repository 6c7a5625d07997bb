package com.calbero.onlinenotepad;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's document provider for the tests: a folder the user picked, in which the app creates
 * documents and writes them. What was written is read back by name.
 */
public class PhoneDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.example.documents";
    public static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    public static final Map<String, String> written = new HashMap<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        Uri document = DocumentsContract.buildDocumentUriUsingTree(TREE, name);
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(document, () -> new ByteArrayOutputStream() {
            @Override
            public void close() {
                written.put(name, toString(StandardCharsets.UTF_8));
            }
        });
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, document);
        return out;
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return "text/plain"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
