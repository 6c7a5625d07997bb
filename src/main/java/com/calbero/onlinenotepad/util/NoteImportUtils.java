/*
 * Lets the user pick one or more text, HTML or Markdown documents in the system document picker
 * and stores each one as a new note in the database. The constructor registers an activity-result
 * callback on the hosting MainActivity, and startImport launches the picker. The callback gathers
 * the returned URIs and hands each one to importNoteAsync, which reads and inserts it on the
 * executor. Per-file outcomes come back to the main thread through the handler, where successes
 * count down a shared latch. A separate executor task waits on that latch and posts one summary
 * toast.
 */
package com.calbero.onlinenotepad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.calbero.onlinenotepad.Config;
import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.activity.MainActivity;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NoteImportUtils {
    private static final String TAG = "NoteImportUtils";
    private final Context context;
    private final AppDatabase db;
    private final ExecutorService executor;
    private final Handler handler;
    /**
     * Set once by the constructor. startImport relies on it being non-null, which holds because
     * the constructor throws for any context other than MainActivity.
     */
    private ActivityResultLauncher<Intent> importActivityResultLauncher;

    public NoteImportUtils(Context context, AppDatabase db, ExecutorService executor, Handler handler) {
        this.context = context;
        this.db = db;
        this.executor = executor;
        this.handler = handler;
        // registerForActivityResult has to be called before the activity is started, so this
        // object must be built during MainActivity setup.
        if (context instanceof MainActivity) {
            initializeImportLauncher();
        } else {
            throw new IllegalArgumentException("Context must be MainActivity for launcher registration");
        }
    }

    private void initializeImportLauncher() {
        if (!(context instanceof MainActivity)) {
            Log.e(TAG, "Context is not MainActivity, cannot initialize launcher");
            return;
        }

        importActivityResultLauncher = ((MainActivity) context).registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.d(TAG, "Import result: code=" + result.getResultCode());
                    // Any other result code, including the user backing out of the picker, is only
                    // logged and shows no toast.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data == null) {
                            Log.w(TAG, "Import data is null");
                            Toast.makeText(context, R.string.error_importing_notes, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A single pick arrives in getData and a multiple pick in getClipData. The
                        // single URI wins when both are present, so clip items are read only when
                        // getData is null.
                        Uri singleUri = data.getData();
                        ClipData clipData = data.getClipData();
                        AtomicInteger successCount = new AtomicInteger(0);
                        List<Uri> urisToProcess = new ArrayList<>();

                        if (singleUri != null) {
                            urisToProcess.add(singleUri);
                        } else if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri uri = clipData.getItemAt(i).getUri();
                                Log.d(TAG, "Processing clip item " + i + ": " + uri);
                                urisToProcess.add(uri);
                            }
                        }

                        // Reached when the intent carried neither a URI nor clip items, for
                        // example a ClipData with zero items.
                        if (urisToProcess.isEmpty()) {
                            Log.w(TAG, "No URIs to process");
                            Toast.makeText(context, R.string.error_importing_notes, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Счётчик для отслеживания завершения всех задач
                        CountDownLatch latch = new CountDownLatch(urisToProcess.size());

                        // Each import runs on the executor. Only a successful one calls back on
                        // the handler thread, which bumps the success count and counts the latch
                        // down once. A failed file shows its own error toast and leaves the latch
                        // unchanged.
                        for (Uri uri : urisToProcess) {
                            importNoteAsync(uri, () -> {
                                successCount.getAndIncrement();
                                latch.countDown();
                            });
                        }

                        // Ожидание завершения всех задач в отдельном потоке
                        executor.execute(() -> {
                            try {
                                // completed is true only if every URI succeeded within 10 seconds.
                                // With 3 files where one fails, the latch stops at 1 and the wait
                                // runs out, so completed is false, successCount is 2, and the
                                // error toast is shown.
                                boolean completed = latch.await(10, TimeUnit.SECONDS); // Таймаут 10 секунд
                                int finalSuccessCount = successCount.get();
                                handler.post(() -> {
                                    // The count picks the message: exactly 1 gives
                                    // note_imported_successfully, and anything above 1 gives
                                    // notes_imported_successfully.
                                    if (completed && finalSuccessCount > 0) {
                                        // Сообщение об успехе
                                        Toast.makeText(context, finalSuccessCount == 1 ? R.string.note_imported_successfully : R.string.notes_imported_successfully, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Log.w(TAG, "Import incomplete: completed=" + completed + ", successCount=" + finalSuccessCount);
                                        Toast.makeText(context, R.string.error_importing_notes, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (InterruptedException e) {
                                // On interruption the summary falls back to the error toast, and
                                // notes already inserted stay in the database.
                                Log.e(TAG, "Interrupted while waiting for import completion", e);
                                handler.post(() -> Toast.makeText(context, R.string.error_importing_notes, Toast.LENGTH_SHORT).show());
                            }
                        });
                    } else {
                        Log.w(TAG, "Import cancelled or failed: resultCode=" + result.getResultCode());
                    }
                });
    }

    public void startImport() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // With several files selected, the result comes back as ClipData, which the callback
        // handles.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/plain", "text/html", "text/x-markdown"});
        // The wildcard type lets EXTRA_MIME_TYPES narrow the picker to the three listed types:
        // plain text, HTML and Markdown.
        intent.setType("*/*");

        try {
            importActivityResultLauncher.launch(intent);
            Log.d(TAG, "ACTION_OPEN_DOCUMENT intent launched for import");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity found for import", e);
            Toast.makeText(context, R.string.error_importing_notes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the whole document as UTF-8 and inserts it as a new note on the executor, then reports
     * on the handler thread. onSuccess runs only after a successful insert, and every other
     * outcome shows the error toast.
     */
    private void importNoteAsync(Uri uri, Runnable onSuccess) {
        // A null URI ends here without calling onSuccess, so the caller's latch is not counted
        // down for it.
        if (uri == null) {
            Log.e(TAG, "Import failed: Uri is null");
            handler.post(() -> Toast.makeText(context, R.string.error_importing_notes, Toast.LENGTH_SHORT).show());
            return;
        }

        executor.execute(() -> {
            boolean success = false;
            String filename = null; // Объявляем filename вне try-блока
            // The stream is closed however the read ends.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                if (inputStream == null) {
                    Log.e(TAG, "Failed to open input stream for URI: " + uri);
                } else {
                    // The stream is read to its end, whatever available() reports. A bytesRead of
                    // 0 counts as an empty file.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = inputStream.read(chunk)) > 0) {
                        out.write(chunk, 0, n);
                    }
                    byte[] buffer = out.toByteArray();
                    int bytesRead = buffer.length;

                    if (bytesRead <= 0) {
                        Log.w(TAG, "Empty file: " + uri);
                    } else {
                        String content = new String(buffer, StandardCharsets.UTF_8);
                        // The name is the current milliseconds plus the first 8 hex characters of
                        // a random UUID, for example 1234_ab12cd34.
                        filename = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);

                        // Проверяем существование заметки с таким filename
                        if (db.notesDao().getNoteByFilename(filename) != null) {
                            Log.w(TAG, "Note with filename " + filename + " already exists, skipping import");
                            handler.post(() -> Toast.makeText(context, R.string.error_importing_notes, Toast.LENGTH_SHORT).show());
                        } else {
                            NotesEntity noteEntity = new NotesEntity();
                            noteEntity.filename = filename;
                            noteEntity.content = content;
                            // The title is the first line of the content, cut to
                            // Config.TITLE_LIMIT characters before HTML decoding, so tags count
                            // toward the limit and are then stripped. With a limit of at least 9,
                            // "<b>Hi</b>\nbody" gives the title "Hi". Content that starts with a
                            // newline gives an empty title.
                            String title = content.split("\n")[0];
                            noteEntity.title = Html.fromHtml(title.length() > Config.TITLE_LIMIT ? title.substring(0, Config.TITLE_LIMIT) : title, Html.FROM_HTML_MODE_LEGACY).toString();
                            noteEntity.lastModified = System.currentTimeMillis();

                            db.notesDao().insert(noteEntity);
                            Log.d(TAG, "Note imported successfully: " + filename);
                            success = true;
                        }
                    }
                }

            } catch (IOException e) {
                // Open or read failures land here and leave success false, so the report below
                // shows the error toast.
                Log.e(TAG, "Error importing note from URI: " + uri, e);
            }

            Log.d(TAG, "Import result for " + filename + ": " + success);
            // The lambda below needs effectively final copies of values assigned inside the try.
            boolean finalSuccess = success; // Копируем значение success
            String finalFilename = filename; // Копируем значение filename
            handler.post(() -> {
                // A null onSuccess makes a success end silently, while a failure always toasts.
                if (finalSuccess && onSuccess != null) {
                    Log.d(TAG, "Calling onSuccess for filename: " + finalFilename);
                    onSuccess.run();
                } else if (!finalSuccess) {
                    Log.w(TAG, "Import failed, showing error toast for filename: " + finalFilename);
                    Toast.makeText(context, R.string.error_importing_notes, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
