/*
 * Sends the account name from the input data to the server to link it with this device's
 * ANDROID_ID, then starts a cloud sync. The job fails straight away until migration is completed.
 * The outcome rests on a single blocking linkAccount call: the sync runs only on a "success"
 * status, and every other path logs and returns failure without a retry.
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
import com.calbero.onlinenotepad.util.CloudFunctions;

public class UserLinkWorker extends Worker {

    /**
     * Holds the same string that UserCheckWorker reads directly, so one input map works for both
     * workers.
     */
    public static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String TAG = "UserLinkWorker";

    public UserLinkWorker(@NonNull Context context, @NonNull WorkerParameters params) {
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

        String accountName = getInputData().getString(KEY_ACCOUNT_NAME);
        // A missing name becomes empty and is still sent, and the success log treats it as an
        // unlink.
        if (accountName == null) {
            accountName = "";
        }

        try {
            retrofit2.Response<UserResponse> response = app.getApiService()
                    .linkAccount(androidId, accountName).execute();

            if (response.isSuccessful() && response.body() != null) {
                UserResponse body = response.body();
                if ("success".equals(body.getStatus())) {
                    // An empty account name means the account was unlinked
                    Log.d(TAG, accountName.isEmpty() ?
                            "Account unlinked successfully" :
                            "Account linked successfully for: " + accountName);
                    // The sync runs only after the server confirms the link or unlink.
                    CloudFunctions.sync(getApplicationContext());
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

        // Reached from each error branch above, none of which schedules a retry.
        return Result.failure();
    }
}
