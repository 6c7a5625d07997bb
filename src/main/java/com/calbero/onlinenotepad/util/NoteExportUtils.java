/*
 * Exports notes from the local database to files the user picks through the system document UI,
 * either as text with CRLF line endings or as iText PDFs. A single note goes through
 * reallyExportNotes, which looks up the title, suggests a filename and opens a create-document
 * picker; the matching launcher callback then loads the content, writes it and, if filesToExport
 * holds more entries, opens the next picker. Several notes instead go through a folder picker,
 * where each note gets its own text file. Database reads run on the executor and callbacks return
 * through the handler, with filesToExport, fileBeingExported and successful shared across these
 * steps.
 */
package com.calbero.onlinenotepad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;

import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class NoteExportUtils {
    private static final String TAG = "NoteExportUtils";
    /**
     * Font file handed to iText for PDF output; it is embedded with Identity-H encoding so
     * characters outside Latin-1 can be drawn.
     */
    private static final String FONT = "/assets/fonts/arial.ttf";
    private final Context context;
    private final AppDatabase db;
    private final ExecutorService executor;
    private final Handler handler;
    private final AppController controller;
    /**
     * Notes being exported, kept as Object so toArray results can be stored directly; each entry
     * is turned back into a filename with toString.
     */
    private Object[] filesToExport;
    /**
     * Index into filesToExport of the note whose create-document picker is open; the launcher
     * callbacks read it and advance it after each write.
     */
    private int fileBeingExported;
    /**
     * Outcome flag read by the closing toasts; each launcher callback resets it to true before its
     * own steps.
     */
    private boolean successful;
    private ActivityResultLauncher<Intent> exportActivityResultLauncher;
    private ActivityResultLauncher<Intent> exportPDFActivityResultLauncher;
    private ActivityResultLauncher<Intent> exportTreeActivityResultLauncher;

    /**
     * The constructor registers activity-result launchers, so AndroidX requires it to run before
     * the activity reaches the STARTED state; a context that is not a ComponentActivity is
     * rejected with IllegalArgumentException.
     */
    public NoteExportUtils(Context context, AppDatabase db, ExecutorService executor, Handler handler, AppController controller) {
        this.context = context;
        this.db = db;
        this.executor = executor;
        this.handler = handler;
        this.controller = controller;
        this.filesToExport = null;
        this.fileBeingExported = 0;
        this.successful = true;
        if (!(context instanceof ComponentActivity)) {
            throw new IllegalArgumentException("Context must be a ComponentActivity");
        }
        initializeLaunchers();
    }

    public void setFilesToExport(Object[] files) {
        this.filesToExport = files;
    }

    public Object[] getFilesToExport() {
        return filesToExport;
    }

    private void initializeLaunchers() {
        if (!(context instanceof ComponentActivity)) {
            Log.e(TAG, "Context is not a ComponentActivity, cannot initialize launchers");
            return;
        }

        ComponentActivity activity = (ComponentActivity) context;
        exportActivityResultLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    successful = true;
                    // A cancelled picker or any result other than RESULT_OK does nothing, which
                    // also ends a chain of exports.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = result.getData();
                        Uri uri = resultData != null ? Uri.parse(resultData.getDataString()) : null;
                        // The picker was opened for the note at fileBeingExported, so that index
                        // names the note whose content goes into the returned document.
                        String filename = filesToExport[fileBeingExported].toString();
                        loadNote(filename, new MainActivity.LoadNoteCallback() {
                            @Override
                            public void onSuccess(String text) {
                                try {
                                    saveExportedNote(text, uri);
                                } catch (IOException e) {
                                    successful = false;
                                    Log.e(TAG, "Error exporting note: " + filename, e);
                                }
                                // Advancing before the check drives the chain: with one file the
                                // index becomes 1, no further picker opens and the singular
                                // message is shown; with more files, the next note's picker opens.
                                fileBeingExported++;
                                if (fileBeingExported < filesToExport.length) {
                                    reallyExportNotes(false);
                                } else {
                                    Toast.makeText(context, successful ?
                                            (fileBeingExported == 1 ? R.string.note_exported_to : R.string.notes_exported_to) :
                                            R.string.error_exporting_notes, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // A load failure reports the error and stops the chain, so later
                                // notes get no picker.
                                successful = false;
                                Log.e(TAG, "Error loading note for export: " + filename, e);
                                Toast.makeText(context, R.string.error_exporting_notes, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
        );

        // Same flow as the text launcher, but it writes a PDF and continues the chain with PDF
        // pickers.
        exportPDFActivityResultLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    successful = true;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = result.getData();
                        Uri uri = resultData != null ? Uri.parse(resultData.getDataString()) : null;
                        String filename = filesToExport[fileBeingExported].toString();
                        loadNote(filename, new MainActivity.LoadNoteCallback() {
                            @Override
                            public void onSuccess(String text) {
                                try {
                                    saveExportedNotePDF(text, uri);
                                } catch (IOException | DocumentException e) {
                                    successful = false;
                                    Log.e(TAG, "Error exporting note to PDF: " + filename, e);
                                }
                                fileBeingExported++;
                                if (fileBeingExported < filesToExport.length) {
                                    reallyExportNotes(true);
                                } else {
                                    Toast.makeText(context, successful ?
                                            (fileBeingExported == 1 ? R.string.note_exported_to : R.string.notes_exported_to) :
                                            R.string.error_exporting_notes, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                successful = false;
                                Log.e(TAG, "Error loading note for PDF export: " + filename, e);
                                Toast.makeText(context, R.string.error_exporting_notes, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
        );

        // Handles the folder picker used for several notes; Objects.requireNonNull throws if the
        // result carried no data. For each note, a title lookup names a new text file in the
        // folder, then a second lookup supplies the content written to it, and a file that cannot
        // be created counts as a failure.
        exportTreeActivityResultLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    successful = true;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = result.getData();
                        Uri uri = resultData != null ? Uri.parse(resultData.getDataString()) : null;
                        DocumentFile tree = DocumentFile.fromTreeUri(context, Objects.requireNonNull(uri));
                        for (Object aFilesToExport : filesToExport) {
                            String filename = aFilesToExport.toString();
                            loadNoteTitle(filename, new MainActivity.LoadNoteTitleCallback() {
                                @Override
                                public void onSuccess(String title) {
                                    try {
                                        String dateTime = getNoteTimestamp();
                                        DocumentFile newFile = tree != null ? tree.createFile("text/plain", generateFilename(title, dateTime)) : null;
                                        if (newFile != null) {
                                            loadNote(filename, new MainActivity.LoadNoteCallback() {
                                                @Override
                                                public void onSuccess(String text) {
                                                    try {
                                                        saveExportedNote(text, newFile.getUri());
                                                    } catch (IOException e) {
                                                        successful = false;
                                                        Log.e(TAG, "Error exporting note: " + filename, e);
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    successful = false;
                                                    Log.e(TAG, "Error loading note for export: " + filename, e);
                                                }
                                            });
                                        } else {
                                            successful = false;
                                        }
                                    } catch (Exception e) {
                                        successful = false;
                                        Log.e(TAG, "Error exporting note to tree", e);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    successful = false;
                                    Log.e(TAG, "Error loading note title for export: " + filename, e);
                                }
                            });
                        }
                        // The lookups run asynchronously, so this toast reports whatever
                        // successful holds one second after the loop queued them, and it uses the
                        // plural message on success.
                        handler.postDelayed(() -> Toast.makeText(context, successful ? R.string.notes_exported_to : R.string.error_exporting_notes, Toast.LENGTH_SHORT).show(), 1000);
                    }
                }
        );
    }

    /**
     * Copies the list into filesToExport and clears the caller's list. Exactly one note takes the
     * single-file picker path; any other count, including zero, opens the folder picker, and with
     * zero the loop there writes nothing but still shows the success message after a second.
     */
    public void exportNotes(ArrayList<String> files) {
        this.filesToExport = files.toArray();
        files.clear();
        if (filesToExport.length == 1) {
            fileBeingExported = 0;
            reallyExportNotes(false);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            try {
                exportTreeActivityResultLauncher.launch(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.error_exporting_notes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resets the index so the chain starts at the only entry and the launcher callback stops after
     * one write.
     */
    public void exportNote(String filename) {
        this.filesToExport = new Object[]{filename};
        this.fileBeingExported = 0;
        reallyExportNotes(false);
    }

    public void exportNotePDF(String filename) {
        this.filesToExport = new Object[]{filename};
        this.fileBeingExported = 0;
        reallyExportNotes(true);
    }

    /**
     * Needs fileBeingExported to be a valid index into filesToExport. The suggested name only
     * prefills the picker, where the user may change it. isPdf selects both the MIME type and
     * which launcher receives the result.
     */
    private void reallyExportNotes(boolean isPdf) {
        String filename = filesToExport[fileBeingExported].toString();
        loadNoteTitle(filename, new MainActivity.LoadNoteTitleCallback() {
            @Override
            public void onSuccess(String title) {
                String dateTime = getNoteTimestamp();
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                String mimeType = isPdf ? "application/pdf" : "text/plain";
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_TITLE, isPdf ? generateFilenamePDF(title, dateTime) : generateFilename(title, dateTime));
                try {
                    (isPdf ? exportPDFActivityResultLauncher : exportActivityResultLauncher).launch(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, R.string.error_exporting_notes, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error loading note title for export: " + filename, e);
                Toast.makeText(context, R.string.error_exporting_notes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Converts every line ending to CRLF in two passes, first reducing CRLF to LF so existing
     * pairs are not doubled; for example "a\r\nb\nc" becomes "a\r\nb\r\nc". Bytes use the platform
     * default charset, and when the resolver returns no stream nothing is written and no error is
     * raised.
     */
    private void saveExportedNote(String text, Uri filename) throws IOException {
        text = text.replaceAll("\r\n", "\n");
        text = text.replaceAll("\n", "\r\n");
        OutputStream outputStream = context.getContentResolver().openOutputStream(filename);
        if (outputStream != null) {
            outputStream.write(text.getBytes());
            outputStream.close();
        }
    }

    /**
     * Writes the whole note as one paragraph in 30-point type. A font that cannot be loaded throws
     * from createFont before the try and reaches the caller's catch, while failures during writing
     * are handled here.
     */
    private void saveExportedNotePDF(String text, Uri filename) throws IOException, DocumentException {
        text = text.replaceAll("\r\n", "\n");
        text = text.replaceAll("\n", "\r\n");
        Document document = new Document();
        BaseFont baseFont = BaseFont.createFont(FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        Font font = new Font(baseFont, 30, Font.NORMAL);
        try {
            OutputStream outputStream = context.getContentResolver().openOutputStream(filename);
            PdfWriter.getInstance(document, outputStream);
            document.open();
            document.addAuthor("ExampleAuthor");
            document.add(new Paragraph(text, font));
            document.close();
            if (outputStream!= null)
            {outputStream.close();}
        } catch (Exception e) {
            // Marked failed, so the caller does not report the export as done.
            successful = false;
            Toast.makeText(context, R.string.error_exporting_notes, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error saving PDF", e);
        }
    }

    /**
     * The invalid characters are regular expressions, so backslash, pipe, question mark and
     * asterisk are escaped. The name is capped at 245 characters before the extension. With
     * "text-only" only the title is used, with "text-timestamp" the timestamp follows the title,
     * and any other setting puts it first. The 16-character timestamp plus an underscore leaves
     * 228 characters for the title, so a 300-character title is cut to 228 and the name reaches
     * 245 characters before ".txt".
     */
    private String generateFilename(String title, String dateTime) {
        String[] invalidChars = {"<", ">", ":", "\"", "/", "\\\\", "\\|", "\\?", "\\*"};
        for (String ic : invalidChars) {
            title = title.replaceAll(ic, "");
        }
        String exportName = controller.getExportName();
        int maxLength = 245;
        if (exportName.equals("text-only")) {
            if (title.length() > maxLength) title = title.substring(0, maxLength);
        } else {
            maxLength -= dateTime.length() + 1;
            if (title.length() > maxLength) title = title.substring(0, maxLength);
            title = exportName.equals("text-timestamp") ? title + "_" + dateTime : dateTime + "_" + title;
        }
        return title + ".txt";
    }

    /**
     * Same sanitising, length cap and ordering as generateFilename, ending in ".pdf" instead.
     */
    private String generateFilenamePDF(String title, String dateTime) {
        String[] invalidChars = {"<", ">", ":", "\"", "/", "\\\\", "\\|", "\\?", "\\*"};
        for (String ic : invalidChars) {
            title = title.replaceAll(ic, "");
        }
        String exportName = controller.getExportName();
        int maxLength = 245;
        if (exportName.equals("text-only")) {
            if (title.length() > maxLength) title = title.substring(0, maxLength);
        } else {
            maxLength -= dateTime.length() + 1;
            if (title.length() > maxLength) title = title.substring(0, maxLength);
            title = exportName.equals("text-timestamp") ? title + "_" + dateTime : dateTime + "_" + title;
        }
        return title + ".pdf";
    }

    /**
     * Reads the note on the executor and delivers its content on the handler's thread; a missing
     * row becomes an IOException passed to onError, and query exceptions are forwarded the same
     * way.
     */
    private void loadNote(String filename, MainActivity.LoadNoteCallback callback) {
        executor.execute(() -> {
            try {
                NotesEntity entity = db.notesDao().getNoteByFilename(filename);
                handler.post(() -> {
                    if (entity != null) {
                        callback.onSuccess(entity.content);
                    } else {
                        callback.onError(new IOException("Note not found: " + filename));
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error loading note: " + filename, e);
                handler.post(() -> callback.onError(e));
            }
        });
    }

    /**
     * Same as loadNote but delivers the title, which reallyExportNotes and the folder path use to
     * build filenames.
     */
    private void loadNoteTitle(String filename, MainActivity.LoadNoteTitleCallback callback) {
        executor.execute(() -> {
            try {
                NotesEntity entity = db.notesDao().getNoteByFilename(filename);
                handler.post(() -> {
                    if (entity != null) {
                        callback.onSuccess(entity.title);
                    } else {
                        callback.onError(new IOException("Note not found: " + filename));
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error loading note title: " + filename, e);
                handler.post(() -> callback.onError(e));
            }
        });
    }

    /**
     * Minute-precision stamp in the first configured locale, using only dashes as separators, none
     * of which generateFilename removes.
     */
    private String getNoteTimestamp() {
        Locale currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm", currentLocale).format(new Date());
    }
}
