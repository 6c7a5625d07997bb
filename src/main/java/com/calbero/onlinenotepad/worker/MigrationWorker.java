/*
 * Moves notes kept as plain files in the app's internal files directory into the Room notes table,
 * taking only files whose name is a number. For each such file it reads the text and inserts a row
 * keyed by the file name unless one exists. It then copies the file to
 * Downloads/OnlineNotepadBackup when storage access allows, and deletes it. A completion flag in
 * AppController is checked first and is set only after a run in which no matching file hit an I/O
 * error while being read.
 */
package com.calbero.onlinenotepad.worker;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calbero.onlinenotepad.Config;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.util.AppController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.math.NumberUtils;

public class MigrationWorker extends Worker {
    private static final String TAG = "MigrationWorker";
    private final AppController controller;

    public MigrationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        controller = AppController.getInstance();
    }

    @NonNull
    @Override
    public Result doWork() {
        if (controller.isMigrationCompleted()) {
            Log.d(TAG, "Migration already completed, skipping");
            return Result.success();
        }

        File filesDir = getApplicationContext().getFilesDir();
        File[] files = filesDir.listFiles();
        // listFiles returns null when the directory can't be listed; both that case and an empty
        // directory count as nothing to migrate and set the flag.
        if (files == null || files.length == 0) {
            Log.d(TAG, "No files to migrate");
            controller.putMigration(true);
            return Result.success();
        }

        AppDatabase db = AppDatabase.getInstance(getApplicationContext());
        boolean allSuccessful = true;
        // From Android 10 the copy goes through MediaStore and needs no permission. Below that it
        // writes to the public Downloads folder directly, so it is tried only when
        // WRITE_EXTERNAL_STORAGE is granted; without it the file is still imported and deleted.
        boolean canSaveToDownloads = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        for (File file : files) {
            // Only files whose whole name is a number literal per commons-lang, such as
            // "1700000000000", are treated as notes; other files are left in place.
            if (NumberUtils.isCreatable(file.getName())) {
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    StringBuilder content = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so each line is re-joined with '\n': a file
                    // holding "a\r\nb" becomes "a\nb\n", and an empty file gives an empty note.
                    while ((line = br.readLine()) != null) {
                        content.append(line).append('\n');
                    }
                    String fullContent = content.toString();
                    // Text longer than TITLE_LIMIT becomes its first TITLE_LIMIT characters plus
                    // "...", so a title can run three characters over the limit; shorter text,
                    // trailing newline included, is used whole.
                    String title = fullContent.length() > Config.TITLE_LIMIT ? fullContent.substring(0, Config.TITLE_LIMIT) + "..." : fullContent;
                    long lastModified = file.lastModified();
                    // The file name becomes the note's filename, which SyncNotesWorker matches
                    // against server uuids. The row starts unsynced (the argument insertLocalNote
                    // fills from the server's synced flag), so the next sync uploads it.
                    NotesEntity note = new NotesEntity(title, fullContent, lastModified, false, file.getName());

                    // Проверка на дубликат
                    NotesEntity existing = db.notesDao().getNoteByFilename(file.getName());
                    // Keying on the file name keeps a rerun from inserting the same file twice;
                    // the backup and delete below still run for an existing row.
                    if (existing != null) {
                        Log.d(TAG, "Note already exists in DB, skipping: " + file.getName());
                    } else {
                        db.notesDao().insert(note);
                        Log.d(TAG, "Migrated note: " + file.getName());
                    }

                    // Бэкап в Downloads/OnlineNotepadBackup
                    String dateStr = sdf.format(new Date(lastModified));
                    String backupFileName = "note_" + file.getName() + "_" + dateStr + ".txt";
                    try {
                        if (canSaveToDownloads) {
                            copyFileToDownloads(getApplicationContext(), file, backupFileName);
                        }
                        Log.d(TAG, "Backed up note to: " + backupFileName);
                    } catch (IOException e) {
                        // A backup failure is only logged and does not clear allSuccessful.
                        Log.w(TAG, "Failed to back up note: " + file.getName() + ", continuing migration", e);
                    }

                    // Удаление файла после успешного бэкапа (или даже при ошибке бэкапа)
                    if (!file.delete()) {
                        Log.w(TAG, "Failed to delete file: " + file.getName() + ", continuing migration");
                    }
                } catch (IOException e) {
                    // Only an IOException while opening or reading the file lands here; the loop
                    // goes on with the remaining files, but the completion flag stays unset.
                    Log.e(TAG, "Error migrating file: " + file.getName(), e);
                    allSuccessful = false;
                }
            }
        }

        // Result.failure ends this work request without a retry; because the flag stays false, the
        // next run of the worker scans the directory again.
        if (allSuccessful) {
            controller.putMigration(true);
            Log.d(TAG, "Migration completed successfully");
            return Result.success();
        } else {
            Log.e(TAG, "Migration failed");
            return Result.failure();
        }
    }

    /**
     * Copies the source byte for byte into Downloads/OnlineNotepadBackup under destFileName. It
     * uses a MediaStore Downloads entry on Android 10+ and a plain file below that, raising any
     * failure as IOException for the caller to log.
     */
    public void copyFileToDownloads(Context context, File sourceFile, String destFileName) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Для Android 10+ используем MediaStore
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, destFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/OnlineNotepadBackup");

            // A null Uri means MediaStore couldn't create the entry described by the values above.
            Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("Не удалось создать файл в Downloads через MediaStore");
            }

            try (InputStream in = new FileInputStream(sourceFile);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("Не удалось получить OutputStream для URI: " + uri);
                }
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
            }
        } else {
            // Для Android 9 и ниже используем прямой доступ
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File backupDir = new File(downloadsDir, "OnlineNotepadBackup");
            // mkdirs is tried only when the folder is missing, so a false result means it couldn't
            // be created.
            if (!backupDir.exists() && !backupDir.mkdirs()) {
                throw new IOException("Не удалось создать папку резервных копий: " + backupDir.getAbsolutePath());
            }
            File destFile = new File(backupDir, destFileName);
            try (InputStream in = new FileInputStream(sourceFile);
                 OutputStream out = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
            }
        }
    }
}
