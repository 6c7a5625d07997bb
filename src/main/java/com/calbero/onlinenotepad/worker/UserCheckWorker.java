/*
 * Registers or checks this device with the server, stores the returned login and password, links
 * an account name to the device and then starts a cloud sync. Nothing runs until AppController
 * reports migration completed. Two blocking Retrofit calls run in order, createOrCheckUser and
 * then linkAccount, and the credentials are saved between them, so a failed link still leaves them
 * stored. A failed first call or any exception ends in failure, and only a failed link asks
 * WorkManager to retry.
 */
package com.calbero.onlinenotepad.worker;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calbero.onlinenotepad.model.UserResponse;
import com.calbero.onlinenotepad.util.AppController;
import com.calbero.onlinenotepad.util.CloudFunctions;

public class UserCheckWorker extends Worker {

    private static final String TAG = "UserCheckWorker";

    public UserCheckWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppController app = AppController.getInstance();
        // Returning failure instead of retry means WorkManager will not rerun this job once
        // migration is incomplete.
        if (!app.isMigrationCompleted()) {
            return Result.failure();
        }
        String androidId = Settings.Secure.getString(
                getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String accountName = getInputData().getString("account_name");
        // A missing input key is treated the same as an empty name.
        if (accountName == null) accountName = "";

        // Fallback: if no account provided, try getCloudAcc
        if (accountName.isEmpty() || "--------".equals(accountName)) {
            // An empty name or the dashed placeholder falls back to getCloudAcc(); a null result
            // becomes an empty string.
            accountName = app.getCloudAcc();
            if (accountName == null) accountName = "";
        }

        try {
            // execute() blocks on the worker thread, and a network error throws into the catch
            // below.
            retrofit2.Response<UserResponse> checkResponse = app.getApiService()
                    .createOrCheckUser(androidId, "null").execute();
            if (!checkResponse.isSuccessful() || checkResponse.body() == null) {
                return Result.failure();
            }
            UserResponse response = checkResponse.body();
            if (!"success".equals(response.getStatus())) {
                return Result.failure();
            }

            app.putLoginKey(response.getLogin());
            app.putPasswordKey(response.getPassword());

            retrofit2.Response<UserResponse> linkResponse = app.getApiService()
                    .linkAccount(androidId, accountName).execute();
            if (!linkResponse.isSuccessful() || linkResponse.body() == null
                    || !"success".equals(linkResponse.body().getStatus())) {
                // On retry the whole job reruns, so createOrCheckUser is called again and the
                // credentials are overwritten.
                return Result.retry();
            }

            // The sync starts only after both calls report "success".
            CloudFunctions.sync(getApplicationContext());
            return Result.success();

        } catch (Exception e) {
            return Result.failure();
        }
    }
}
