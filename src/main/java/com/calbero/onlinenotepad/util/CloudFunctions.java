/*
 * Queues WorkManager jobs for the cloud account and note sync: a user check, an account link,
 * deactivation, a one-off sync and a periodic sync. updateAcc, sync and schedulePeriodicSync first
 * read AppController settings and do nothing while cloud_sync is true or migration is incomplete;
 * create and remove queue their worker without these checks. Those three need
 * AppController.getInstance to be non-null, so they must run after the application's onCreate has
 * set it. Every call enqueues a new request except schedulePeriodicSync, whose work is unique
 * under a fixed name.
 */
package com.calbero.onlinenotepad.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.calbero.onlinenotepad.worker.SyncNotesWorker;
import com.calbero.onlinenotepad.worker.UserCheckWorker;
import com.calbero.onlinenotepad.worker.UserDeactivationWorker;
import com.calbero.onlinenotepad.worker.UserLinkWorker;

import java.util.concurrent.TimeUnit;

public class CloudFunctions {

    public static void create(@NonNull Context context) {
        // Queues one user check with no input data; calling it again queues another.
        OneTimeWorkRequest userCheck = new OneTimeWorkRequest.Builder(UserCheckWorker.class).build();
        WorkManager.getInstance(context).enqueue(userCheck);
        Log.d("CloudFunctions", "UserCheckWorker enqueued");
    }

    /**
     * Picks a worker from the stored credentials: with a real login and password key it queues
     * UserLinkWorker, otherwise UserCheckWorker, both given the account under account_name with
     * null replaced by an empty string. For example, a missing login key reads as "error" and
     * sends the account down the check path.
     */
    public static void updateAcc(@NonNull Context context, String account) {
        if (!AppController.getInstance().isCloudDisable() && AppController.getInstance().isMigrationCompleted() ) {
            String loginKey = AppController.getInstance().getLoginKey();
            String passwordKey = AppController.getInstance().getPasswordKey();
            // Проверяем, есть ли сохранённые credentials
            if (loginKey != null && passwordKey != null &&
                    !"error".equals(loginKey) && !"---".equals(passwordKey)) {
                Data data = new Data.Builder()
                        .putString("account_name", (account != null) ? account : "")
                        .build();
                OneTimeWorkRequest userCheck = new OneTimeWorkRequest.Builder(UserLinkWorker.class)
                        .setInputData(data)
                        .build();
                WorkManager.getInstance(context).enqueue(userCheck);
            } else {
                Data data = new Data.Builder()
                        .putString("account_name", (account != null) ? account : "")
                        .build();
                // Нет credentials — проверяем пользователя
                OneTimeWorkRequest userCheck = new OneTimeWorkRequest.Builder(UserCheckWorker.class)
                        .setInputData(data)
                        .build();
                WorkManager.getInstance(context).enqueue(userCheck);
            }
        }
    }

    public static void remove(@NonNull Context context) {
        // Queues deactivation without checking cloud_sync or migration, so it runs even after
        // cloud sync has been switched off.
        OneTimeWorkRequest userCheck = new OneTimeWorkRequest.Builder(UserDeactivationWorker.class).build();
        WorkManager.getInstance(context).enqueue(userCheck);
        Log.d("CloudFunctions", "UserDeactivationWorker enqueued");
    }

    /**
     * Each call adds a separate one-off request with include_title set; unlike
     * schedulePeriodicSync this is not unique work, so rapid calls each queue their own run.
     */
    public static void sync(@NonNull Context context) {
        AppController app = AppController.getInstance();
        if (app.isCloudDisable()) {
            Log.d("CloudFunctions", "Cloud sync is disabled, skipping periodic sync");
            return;
        }

        if (!app.isMigrationCompleted()) {
            Log.d("CloudFunctions", "Migration not completed, skipping");
            return;
        }

        // Задержка 500 мс перед синхронизацией
        OneTimeWorkRequest syncWork = new OneTimeWorkRequest.Builder(SyncNotesWorker.class)
                .setInputData(new Data.Builder()
                        .putBoolean("include_title", true)
                        .build())
                .setInitialDelay(500, TimeUnit.MILLISECONDS)
                .build();

        WorkManager.getInstance(context).enqueue(syncWork);
        Log.d("CloudFunctions", "SyncNotesWorker enqueued with 500ms delay");
    }

    public static void schedulePeriodicSync(@NonNull Context context) {
        AppController app = AppController.getInstance();
        if (app.isCloudDisable()) {
            Log.d("CloudFunctions", "Cloud sync is disabled, skipping periodic sync");
            return;
        }

        if (!app.isMigrationCompleted()) {
            Log.d("CloudFunctions", "Migration not completed, skipping");
            return;
        }

        // Интервал: каждые 30 минут (минимум 15 для PeriodicWorkRequest)
        PeriodicWorkRequest syncWork = new PeriodicWorkRequest.Builder(SyncNotesWorker.class, 30, TimeUnit.MINUTES)
                .setInputData(new Data.Builder()
                        .putBoolean("include_title", true)
                        .build())
                .build();

        // Because an existing sync_notes job is kept, calling this on every app start leaves the
        // current schedule and its input data as they are.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "sync_notes",
                ExistingPeriodicWorkPolicy.KEEP, // не перезаписываем, если уже запланировано
                syncWork
        );
        Log.d("CloudFunctions", "Periodic SyncNotesWorker scheduled");
    }
}
