/*
 * Two-way sync between the local notes table and the server, keyed by a note's filename on the
 * device and its uuid on the server. doWork takes a snapshot of all local notes and fetches the
 * server list. For each local note it picks the newest server row with the same uuid, then
 * deletes, uploads or overwrites the local copy by status and timestamp, and afterwards inserts
 * server notes absent from the snapshot. Uploads and most database writes go to AppController's
 * executor, so doWork can report success before they finish and their failures are only logged.
 */
package com.calbero.onlinenotepad.worker;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calbero.onlinenotepad.Config;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.calbero.onlinenotepad.db.NotesEntity;
import com.calbero.onlinenotepad.model.ServerNote;
import com.calbero.onlinenotepad.model.UserResponse;
import com.calbero.onlinenotepad.util.AppController;
import com.calbero.onlinenotepad.util.CloudFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class SyncNotesWorker extends Worker {

    private static final String TAG = "SyncNotesWorker";
    public static final String KEY_INCLUDE_TITLE = "include_title";
    /** Допустимое смещение времени сервера в будущее (5 мин). */
    private static final long MAX_FUTURE_DRIFT_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Used only through parseServerDateMillis on the worker thread; executor tasks build their own
     * formatter, since SimpleDateFormat holds mutable parse state and is not thread-safe.
     */
    private final SimpleDateFormat sdf = buildServerDateFormat();
    private final AppController controller = AppController.getInstance();

    public SyncNotesWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Server dates are UTC with whole seconds; strict parsing makes an out-of-range field such as
     * month 13 throw instead of rolling over.
     */
    private static SimpleDateFormat buildServerDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Reporting success keeps the work from counting as failed while cloud sync is off.
        if (controller.isCloudDisable()) {
            Log.d(TAG, "Cloud sync disabled, skipping");
            return Result.success();
        }

        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String email = controller.getCloudAcc();
        AppDatabase db = controller.getDatabase();
        ExecutorService executor = controller.getExecutor();

        // Defaults to true when the input data lacks the key.
        boolean includeTitle = getInputData().getBoolean(KEY_INCLUDE_TITLE, true);

        Log.d(TAG, "Sync started: androidId=" + androidId + ", email=" + (email != null ? email : "null") + ", includeTitle=" + includeTitle);

        try {
            // Получаем локальные заметки
            List<NotesEntity> localNotes = db.notesDao().getAllNotesSync();
            // A null list from the DAO counts as no local notes, so every valid server note is
            // then treated as missing locally.
            if (localNotes == null) {
                localNotes = Collections.emptyList();
            }
            Log.d(TAG, "Local notes count: " + localNotes.size());

            // Получаем заметки с сервера
            Response<JsonElement> response = controller.getApiService().getNotes(androidId, email).execute();
            // A non-2xx code or an empty body leads to a retry before any local change is made.
            if (!response.isSuccessful() || response.body() == null) {
                Log.e(TAG, "Failed to fetch server notes: code=" + response.code() +
                        ", message=" + (response.errorBody() != null ? response.errorBody().string() : "null"));
                return Result.retry();
            }

            // Null here means the body was not a notes array.
            List<ServerNote> serverNotes = parseServerNotes(response.body());
            if (serverNotes == null) {
                return Result.retry();
            }
            Log.d(TAG, "Server notes count: " + serverNotes.size());

            // Обрабатываем локальные заметки
            for (NotesEntity local : localNotes) {
                Log.d(TAG, "Processing local note: filename=" + local.getFilename() +
                        ", isSynced=" + local.isSynced() + ", lastModified=" + local.getLastModified());
                // Several server rows can share this note's filename as their uuid.
                List<ServerNote> matchingServerNotes = serverNotes.stream()
                        .filter(sn -> sn.getUuid() != null && sn.getUuid().equals(local.getFilename()))
                        .toList();
                // With no matching row the note is pushed whatever its synced flag.
                if (matchingServerNotes.isEmpty()) {
                    uploadNote(local, androidId, db, executor);
                    Log.d(TAG, "Server has no note, uploading local: filename=" + local.getFilename());
                } else {
                    ServerNote latestServerNote = matchingServerNotes.stream()
                            .max((n1, n2) -> {
                                Long millis1 = parseServerDateMillis(n1.getDate(), n1.getUuid());
                                Long millis2 = parseServerDateMillis(n2.getDate(), n2.getUuid());
                                if (millis1 == null && millis2 == null) {
                                    return 0;
                                }
                                if (millis1 == null) {
                                    return -1;
                                }
                                if (millis2 == null) {
                                    return 1;
                                }
                                return Long.compare(millis1, millis2);
                            })
                            .orElse(null);

                    // A deleted status on the newest row removes the local note even when it has
                    // unsynced edits.
                    if ("deleted".equals(latestServerNote.getStatus())) {
                        deleteLocalNote(local, db, executor);
                        Log.d(TAG, "Server note marked as deleted, removing local: filename=" + local.getFilename());
                    } else {
                        long localTime = local.getLastModified();
                        Long serverTime = parseServerDateMillis(latestServerNote.getDate(), latestServerNote.getUuid());
                        if (serverTime == null) {
                            Log.e(TAG, "Failed to parse server date: " + latestServerNote.getDate() +
                                    ", skipping note: " + local.getFilename());
                            continue;
                        }
                        Log.d(TAG, "Comparing times: filename=" + local.getFilename() +
                                ", localTime=" + localTime + ", serverTime=" + serverTime);

                        // The server format keeps whole seconds, so the bump adds one second. For
                        // example, server 10000 ms and local 9000 ms give 11000 ms, which formats
                        // to a strictly later date string on upload. The bump is written on this
                        // thread before the upload task reads the same object.
                        if (!local.isSynced()) {
                            // Несинхронизированная локальная заметка всегда выигрывает:
                            // «бампим» её время, если оно не строго свежее, чтобы updatedAt на сервере
                            // не вытеснил содержимое в следующем цикле решения.
                            if (serverTime >= localTime) {
                                long newLocalTime = serverTime + 1000;
                                local.setLastModified(newLocalTime);
                                db.notesDao().update(local);
                                Log.d(TAG, "Local note time bumped to avoid overwrite: filename=" +
                                        local.getFilename() + ", newTime=" + newLocalTime);
                            }
                            uploadNote(local, androidId, db, executor);
                            Log.d(TAG, "Local note has unsynced changes, uploading: filename=" + local.getFilename());
                        } else if (localTime > serverTime) {
                            // A synced note edited after the server's newest row is pushed.
                            uploadNote(local, androidId, db, executor);
                            Log.d(TAG, "Local note newer, uploading: filename=" + local.getFilename());
                        } else if (serverTime > localTime) {
                            // Newer server text replaces the local copy; a synced note with an
                            // equal time needs no action.
                            updateLocalNote(local, latestServerNote, db, executor);
                            Log.d(TAG, "Server note newer, updating local: filename=" + local.getFilename() +
                                    ", uid=" + latestServerNote.getUid());
                        } else if (!local.isSynced()) {
                            // Обновляем isSynced для локальных заметок, уже соответствующих серверу
                            local.setSynced(true);
                            db.notesDao().update(local);
                            Log.d(TAG, "Synced flag updated for local note: " + local.getFilename());
                        }
                    }
                }
            }

            // Обрабатываем заметки, которые есть на сервере, но отсутствуют локально
            // Several server rows can share one uuid; a note missing here is inserted once.
            Set<String> inserted = new HashSet<>();
            // Walks all rows, including duplicates and rows already matched above.
            for (ServerNote serverNote : serverNotes) {
                Log.w(TAG, "Processing server note: uuid=" + serverNote.getUuid() +
                        ", text=" + serverNote.getText() + ", uid=" + serverNote.getUid() +
                        ", email=" + serverNote.getEmail() + ", date=" + serverNote.getDate() +
                        ", isSynced=" + serverNote.getIsSynced() + ", status=" + serverNote.getStatus());

                // Валидация заметки
                if (serverNote.getUuid() == null || !serverNote.isValid()) {
                    Log.w(TAG, "Skipping invalid server note: text=" + serverNote.getText() +
                            ", date=" + serverNote.getDate());
                    continue;
                }
                if ("deleted".equals(serverNote.getStatus())) {
                    // Deleted rows are not inserted locally.
                    Log.d(TAG, "Skipping deleted server note: uuid=" + serverNote.getUuid());
                    continue;
                }

                // Checks the snapshot from the start of the run, so a note deleted above still
                // counts as present and isn't re-created from another row with its uuid.
                boolean existsLocally = localNotes.stream()
                        .anyMatch(local -> local.getFilename() != null && local.getFilename().equals(serverNote.getUuid()));
                // The set lets only the first valid, non-deleted row per missing uuid be inserted,
                // in server order rather than by date.
                if (!existsLocally && inserted.add(serverNote.getUuid())) {
                    insertLocalNote(serverNote, db, executor);
                    Log.d(TAG, "Server note not found locally, inserting: uuid=" + serverNote.getUuid());
                }
            }

            // Success only means the tasks were queued; a failed upload leaves the note unsynced,
            // so the next run tries again.
            return Result.success();
        } catch (Exception e) {
            Log.e(TAG, "Sync failed: " + e.getMessage(), e);
            // Any exception, including an IOException from the fetch, asks WorkManager to retry.
            return Result.retry();
        }
    }

    /**
     * A JSON array maps straight to ServerNote objects. An object is read as a UserResponse error
     * and yields null, as does any other JSON type; null makes doWork retry.
     */
    private List<ServerNote> parseServerNotes(JsonElement bodyElement) {
        if (bodyElement.isJsonArray()) {
            return new Gson().fromJson(bodyElement, new TypeToken<List<ServerNote>>(){}.getType());
        }

        if (bodyElement.isJsonObject()) {
            JsonObject obj = bodyElement.getAsJsonObject();
            UserResponse userResponse = new Gson().fromJson(obj, UserResponse.class);
            String status = userResponse.getStatus();
            String message = userResponse.getMessage();
            Log.e(TAG, "Server returned object instead of notes array: status=" + status + ", message=" + message);
            // An error mentioning "User not found" calls CloudFunctions.create before the retry.
            if ("error".equals(status) && message != null && message.contains("User not found")) {
                CloudFunctions.create(getApplicationContext());
            }
            return null;
        }

        Log.e(TAG, "Unexpected response type for server notes");
        return null;
    }


    private void uploadNote(NotesEntity local, String androidId, AppDatabase db, ExecutorService executor) {
        executor.execute(() -> {
            try {
                // A fresh formatter is used on the executor thread; getLastModified already
                // includes any bump made before scheduling.
                String dateStr = buildServerDateFormat().format(new Date(local.getLastModified()));
                Log.d(TAG, "Uploading note: filename=" + local.getFilename() + ", date=" + dateStr + ", content length=" + local.getContent().length());
                String title = buildTitle(local.getTitle(), local.getContent());
                // Sent with synced set to 1. The local row is marked synced only when the server
                // answers with status success; otherwise it stays unsynced and is uploaded again
                // on the next run.
                Response<UserResponse> response = controller.getApiService().updateNote(
                        androidId,
                        local.getFilename(),
                        title,
                        local.getContent(),
                        dateStr,
                        1 // synced = true
                ).execute();
                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().getStatus())) {
                    local.setSynced(true);
                    db.notesDao().update(local);
                    Log.d(TAG, "Successfully uploaded note: " + local.getFilename());
                } else {
                    Log.e(TAG, "Failed to upload note: " + local.getFilename() +
                            ", response code=" + response.code() +
                            ", response message=" + (response.body() != null ? response.body().getMessage() : "null") +
                            ", error body=" + (response.errorBody() != null ? response.errorBody().string() : "null"));
                }
            } catch (Exception e) {
                Log.e(TAG, "Upload error for note " + local.getFilename() + ": " + e.getMessage(), e);
            }
        });
    }

    private void updateLocalNote(NotesEntity local, ServerNote server, AppDatabase db, ExecutorService executor) {
        executor.execute(() -> {
            try {
                // The date is parsed again and clamped as in the comparison, so in the usual
                // unclamped case the stored time equals the server time and the next run finds
                // them equal.
                Date date = buildServerDateFormat().parse(server.getDate());
                if (date == null) {
                    Log.e(TAG, "Update error: parsed server date is null for note " + local.getFilename());
                    return;
                }
                local.setTitle(buildTitle(server.getTitle(), server.getText()));
                local.setContent(server.getText());
                local.setLastModified(
                        clampServerTime(date.getTime(), local.getFilename(), server.getDate())
                );
                local.setSynced(true);
                db.notesDao().update(local);
                Log.d(TAG, "Updated local note: " + local.getFilename());
            } catch (Exception e) {
                Log.e(TAG, "Update error for note " + local.getFilename() + ": " + e.getMessage(), e);
            }
        });
    }

    private void insertLocalNote(ServerNote server, AppDatabase db, ExecutorService executor) {
        executor.execute(() -> {
            try {
                Date date = buildServerDateFormat().parse(server.getDate());
                if (date == null) {
                    Log.e(TAG, "Insert error: parsed server date is null for note " + server.getUuid());
                    return;
                }
                String title = buildTitle(server.getTitle(), server.getText());
                long lastModified = clampServerTime(date.getTime(), server.getUuid(), server.getDate());
                // 1 from the server means synced; any other value inserts the note unsynced, so
                // the next run uploads it.
                NotesEntity local = new NotesEntity(title, server.getText(), lastModified, server.getIsSynced() == 1, server.getUuid());
                db.notesDao().insert(local);
                Log.d(TAG, "Inserted new local note: uuid=" + server.getUuid() + ", isSynced=" + local.isSynced());
            } catch (Exception e) {
                Log.e(TAG, "Insert error for note " + server.getUuid() + ": " + e.getMessage(), e);
            }
        });
    }

    private void deleteLocalNote(NotesEntity local, AppDatabase db, ExecutorService executor) {
        executor.execute(() -> {
            try {
                db.notesDao().delete(local);
                Log.d(TAG, "Deleted local note: filename=" + local.getFilename());
            } catch (Exception e) {
                Log.e(TAG, "Delete error for note " + local.getFilename() + ": " + e.getMessage(), e);
            }
        });
    }

    private String buildTitle(String title, String content) {
        // Uses the trimmed title when non-blank, else the first TITLE_LIMIT characters of content
        // (empty for null), then cuts to TITLE_LIMIT with no "..." added. A title of "  " with
        // null content gives "".
        String source = title != null ? title.trim() : "";
        if (source.isEmpty()) {
            String safeContent = content != null ? content : "";
            source = safeContent.length() > Config.TITLE_LIMIT ? safeContent.substring(0, Config.TITLE_LIMIT) : safeContent;
        }
        return source.length() > Config.TITLE_LIMIT ? source.substring(0, Config.TITLE_LIMIT) : source;
    }

    private Long parseServerDateMillis(String dateValue, String noteId) {
        try {
            // Any failure, including a null date string, yields null, which callers treat as an
            // unreadable date.
            Date parsed = sdf.parse(dateValue);
            if (parsed == null) {
                Log.e(TAG, "Parsed server date is null: note=" + noteId + ", date=" + dateValue);
                return null;
            }
            return clampServerTime(parsed.getTime(), noteId, dateValue);
        } catch (Exception e) {
            Log.e(TAG, "Date parse error: note=" + noteId + ", date=" + dateValue + ", error=" + e.getMessage());
            return null;
        }
    }

    /**
     * Если время с сервера опережает время устройства больше чем на MAX_FUTURE_DRIFT_MS,
     * возвращает текущее время устройства.
     */
    private long clampServerTime(long serverMillis, String noteId, String dateValue) {
        // With the 300000 ms limit, now 1000000 and server 1400000 exceed 1300000, so 1000000 is
        // returned, while server 1200000 is kept. A far-future server clock therefore can't win
        // every timestamp comparison.
        long nowMillis = System.currentTimeMillis();
        if (serverMillis > nowMillis + MAX_FUTURE_DRIFT_MS) {
            Log.w(TAG, "Server time is in the future, clamping: note=" + noteId +
                    ", date=" + dateValue + ", parsed=" + serverMillis + ", now=" + nowMillis);
            return nowMillis;
        }
        return serverMillis;
    }
}
