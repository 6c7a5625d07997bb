/*
 * Asks the server to deactivate the user tied to this device's ANDROID_ID and clears the stored
 * login preferences once the server confirms. The job fails straight away until migration is
 * completed. Every error path (an unsuccessful HTTP status, an empty body, a status other than
 * "success", or an exception) is logged and falls through to the one failure return, so this
 * worker never asks WorkManager to retry.
 */
package com.calbero.onlinenotepad.worker;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calbero.onlinenotepad.model.UserResponse;
import com.calbero.onlinenotepad.util.AppController;

public class UserDeactivationWorker extends Worker {

    private static final String TAG = "UserDeactivationWorker";

    public UserDeactivationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppController app = AppController.getInstance();

        if (!app.isMigrationCompleted()) {
            Log.d("CloudFunctions", "Migration not completed, skipping");
            return Result.failure();
        }

        String androidId = Settings.Secure.getString(
                getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        try {
            retrofit2.Response<UserResponse> response = app.getApiService()
                    .deactivateUser(androidId).execute();

            if (response.isSuccessful() && response.body() != null) {
                UserResponse body = response.body();
                if ("success".equals(body.getStatus())) {
                    // Prefs are cleared only on a confirmed success, so a failed call keeps the
                    // local login data.
                    app.removeLoginPrefs();
                    Log.d(TAG, "User deactivated successfully");
                    return Result.success();
                } else {
                    Log.e(TAG, "Server error: " + body.getMessage());
                }
            } else {
                Log.e(TAG, "HTTP error: " + response.code());
            }
        } catch (Exception e) {
            Log.e(TAG, "Network failure: " + e.getMessage());
        }

        return Result.failure();
    }
}
