/*
 * Application subclass that sets up process-wide services in onCreate and hands them out through
 * the static getInstance singleton: the database, a Retrofit ApiService built on OkHttp and Gson,
 * a shared TextToSpeech, the night-mode setting and the WorkManager configuration. Most remaining
 * methods are typed getters and setters over the default SharedPreferences, each with a fixed key
 * and default. Order in onCreate matters: sInstance is set first because the cloud check and
 * CloudFunctions read settings through getInstance, and the migration flag is settled before
 * CloudFunctions decides whether to schedule sync. onTerminate releases the database, executor and
 * speech engine.
 */
package com.calbero.onlinenotepad.util;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;

import com.calbero.onlinenotepad.Config;
import com.calbero.onlinenotepad.R;
import com.calbero.onlinenotepad.api.ApiService;
import com.calbero.onlinenotepad.db.AppDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppController extends Application implements Configuration.Provider {

    public static final String TAG = "AppController";

    /**
     * Static and shared by the whole process; set by initializeTextToSpeech and nulled in
     * onTerminate. It can exist before its engine is ready, since readiness arrives later through
     * the init callback.
     */
    public static TextToSpeech tts;

    private static AppController sInstance;
    private SharedPreferences sharedPrefs;

    private AppDatabase db;

    private ExecutorService executor;

    private ApiService apiService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any getInstance call below, because the cloud check and CloudFunctions
        // reach the settings through it.
        sInstance = this;

        // Initialize database once in Application.onCreate
        db = AppDatabase.getInstance(this);

        // Initialize TextToSpeech
        initializeTextToSpeech();

        // Apply saved theme on app start
        applyTheme();
        // Настройка Retrofit
        Gson gson = new GsonBuilder().create();
        OkHttpClient client = new OkHttpClient.Builder().build();
        apiService = new Retrofit.Builder()
                .baseUrl("https://notes-api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(ApiService.class);

        // Runs before the cloud step so that an install with no legacy note files is already
        // marked migrated and periodic sync can be scheduled on this same start.
        ensureMigrationState();

        // isCloudDisable reads the cloud_sync key; the user check and periodic sync are queued
        // only while that flag is false, which is its default.
        if (!AppController.getInstance().isCloudDisable()){
            CloudFunctions.create(sInstance);
            CloudFunctions.schedulePeriodicSync(this);
        }
    }

    /**
     * WorkManager asks for this when it is first used and no startup provider has initialised it.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default configuration with no custom worker factory or executor.
        return new Configuration.Builder().build();
    }

    public ApiService getApiService() {
        return apiService;
    }

    private void initializeTextToSpeech() {
        try {
            // The engine reports readiness asynchronously; the language is set only on SUCCESS,
            // and speak checks availability again because it can be called before this callback
            // has run.
            tts = new TextToSpeech(this, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.getDefault());
                    Log.d(TAG, "TextToSpeech initialized successfully");
                } else {
                    Log.e(TAG, "TextToSpeech initialization failed with status: " + status);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error initializing TextToSpeech", e);
        }
    }

    /**
     * Sets the migration flag only when nothing needs migrating: an empty or unlistable files
     * directory, or no file whose whole name is digits. If a digit-only name such as 1700 exists,
     * the flag is left unchanged.
     */
    private void ensureMigrationState() {
        if (isMigrationCompleted()) {
            return;
        }
        // listFiles returns null when the directory cannot be listed, which is treated the same as
        // an empty directory.
        File[] files = getFilesDir().listFiles();
        if (files == null || files.length == 0) {
            putMigration(true);
            Log.d(TAG, "No legacy files found, marking migration completed");
            return;
        }
        boolean hasLegacy = false;
        for (File file : files) {
            // matches needs the whole name to be digits: "42" counts, while "42.txt" and "note1"
            // do not.
            if (file.getName().matches("\\d+")) {
                hasLegacy = true;
                break;
            }
        }
        if (!hasLegacy) {
            putMigration(true);
            Log.d(TAG, "No legacy note files found, marking migration completed");
        }
    }

    /**
     * When tts is null the status stays LANG_NOT_SUPPORTED, so nothing is spoken and an error is
     * logged. QUEUE_FLUSH drops anything still queued, so each call replaces the previous
     * utterance.
     */
    public void speak(String text) {
        int status = TextToSpeech.LANG_NOT_SUPPORTED;
        if (tts != null) {
            status = tts.isLanguageAvailable(Locale.getDefault());
        }
        Log.w(TAG, "TextToSpeech: LANG_AVAILABLE="+TextToSpeech.SUCCESS+" status="+status);
        // Any of the three available levels (language, language with country, or with variant)
        // allows speech; missing voice data and unsupported languages fall to the error branch.
        if (tts != null && (status == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || status == TextToSpeech.LANG_AVAILABLE || status == TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
            tts.setLanguage(Locale.getDefault()); // Установка языка по умолчанию

            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "appTTS"); // Идентификатор
        }else {
            Log.e(TAG, "TextToSpeech: язык не поддерживается");
        }
    }

    public void stopSpeak() {
        // Остановить воспроизведение текущей речи
        if (tts != null) {
            tts.stop();
        }
    }

    public void applyNavigationBarStyle(Activity activity) {
        Window window = activity.getWindow();
        // "true" is dark, and so is "system" (or any value that follows the system) while the
        // device is in night mode. "false" gives the light bar.
        boolean isDarkTheme = "true".equals(getNightTheme()) || (!"false".equals(getNightTheme())
                && (activity.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES);

        int navBarColor = isDarkTheme ? R.color.navbar_color_dark : R.color.navbar_color_light;
        int dividerColor = isDarkTheme ? R.color.navbar_divider_color_dark : R.color.navbar_divider_color_light;

        // Устанавливаем цвет панели навигации и разделителя
        window.setNavigationBarColor(ContextCompat.getColor(activity, navBarColor));
        // The divider colour setter exists only from API 28, so older devices keep their default
        // divider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setNavigationBarDividerColor(ContextCompat.getColor(activity, dividerColor));
        }

        // Настройка внешнего вида иконок в зависимости от темы
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the insets controller sets the icon style: under the
            // APPEARANCE_LIGHT_NAVIGATION_BARS mask, value 0 gives light icons on the dark bar and
            // the flag itself gives dark icons on the light bar.
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        isDarkTheme ? 0 : WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                );
            }
        } else {
            // Before API 30 the same effect uses the visibility flag, cleared or set while keeping
            // every other bit already in the flags.
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (isDarkTheme) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the system may draw its own scrim behind the navigation bar to keep
            // enough contrast.
            window.setNavigationBarContrastEnforced(true);
        }
    }

    /**
     * Recreates the database lazily after closeDatabase has nulled it; synchronized so concurrent
     * callers of this method get one instance.
     */
    public synchronized AppDatabase getDatabase() {
        if (db == null) {
            // Initialize if not already initialized
            db = AppDatabase.getInstance(this);
            Log.w(Config.TAG, "Database initialized in getDatabase");
        }
        return db;
    }

    public ExecutorService getExecutor() {
        // A missing or shut-down executor is replaced by a new single-thread one, so tasks
        // submitted through it run one at a time in submission order.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public void closeDatabase() {
        if (db != null && db.isOpen()) {
            db.close();
            Log.d(TAG, "Database closed");
            db = null; // Reset to allow reinitialization
        }
    }

    private void applyTheme() {

        String nightTheme = getNightTheme();
        // getNightTheme() falls back to "system" when the key is missing. Any unrecognised stored
        // value also follows the system setting.
        switch (nightTheme) {
            case "true":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "false":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "system":
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
        Log.d(TAG, "Applied theme mode: " + nightTheme);
    }
    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return sInstance;
    }

    public SharedPreferences getSharedPreferences() {
        // Created on first use and cached; every getter and setter below goes through this one
        // instance.
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        return sharedPrefs;
    }
    public String getNightTheme() {
        return getSharedPreferences().getString("night_theme_new", "system"); // Значение по умолчанию "system"
    }
    public boolean isBio() {
        return getSharedPreferences().getBoolean("biometrics", false);
    }

    /**
     * Returns cloud_sync as stored: true makes onCreate and the sync methods of CloudFunctions
     * skip their work.
     */
    public boolean isCloudDisable() {
        return getSharedPreferences().getBoolean("cloud_sync", false);
    }

    public int getFirstRun() {
        return getSharedPreferences().getInt("first-run", 0);
    }

    public String getExportName() {
        return getSharedPreferences().getString("export_filename", "text-only");
    }

    public String getFontTheme() {
        return getSharedPreferences().getString("theme", "sans");
    }

    public String getFontSize() {
        return getSharedPreferences().getString("font_size", "normal");
    }

    public boolean isDirectEdit() {
        return getSharedPreferences().getBoolean("direct_edit", false);
    }

    public boolean isDirectScroll() {
        return getSharedPreferences().getBoolean("direct_scroll", true);
    }

    /**
     * Both draft getters return null when no draft is stored.
     */
    public String getDraftContents() {
        return getSharedPreferences().getString("draft-contents", null);
    }

    public String getDraftTitle() {
        return getSharedPreferences().getString("draft-title", null);
    }

    public boolean isShowDialogs() {
        return getSharedPreferences().getBoolean("show_dialogs", true);
    }

    public boolean isSkipExitConfirmation() {
        return getSharedPreferences().getBoolean("skip_exit_confirmation", false);
    }

    /**
     * Defaults to "0" when no draft name is stored.
     */
    public String getDraftName() {
        return getSharedPreferences().getString("draft-name", "0");
    }

    public boolean isSavedNote() {
        return getSharedPreferences().getBoolean("is-saved-note",  false);
    }

    public String getCloudAcc() {
        return getSharedPreferences().getString("cloud_sync_acc",  "");
    }

    public String getSortBy() {
        return getSharedPreferences().getString("sort_by",  "date");
    }

    public boolean isShowDate() {
        return getSharedPreferences().getBoolean("show_date",  true);
    }

    /**
     * Returns "error" when no login key is stored; CloudFunctions.updateAcc treats that value as
     * having no credentials.
     */
    public String getLoginKey() {
        return getSharedPreferences().getString("loginKey",  "error");
    }

    public boolean isCloudLink() {
        return getSharedPreferences().getBoolean("cloud_sync_link",  false);
    }

    /**
     * Returns "---" when absent, the second value updateAcc treats as having no credentials.
     */
    public String getPasswordKey() {
        return getSharedPreferences().getString("passwordKey",  "---");
    }

    public boolean isMigrationCompleted() {
        return getSharedPreferences().getBoolean("migration_completed",  false);
    }

    /**
     * apply writes to disk in the background, while the new value is visible to the getters at
     * once.
     */
    public void putFirstRun(int first_run) {
        getSharedPreferences().edit()
                .putInt("first-run", first_run)
                .apply();
    }

    public void putShowDialog(boolean show_dialogs) {
        getSharedPreferences().edit()
                .putBoolean("show_dialogs", show_dialogs)
                .apply();
    }

    public void putDraftName(String current_note) {
        getSharedPreferences().edit()
                .putString("draft-name", current_note)
                .apply();
    }

    public void putSavedNote(boolean saved) {
        getSharedPreferences().edit()
                .putBoolean("is-saved-note", saved)
                .apply();
    }

    public void putDraftContents(String current_content) {
        getSharedPreferences().edit()
                .putString("draft-contents", current_content)
                .apply();
    }

    public void putDraftTitle(String current_title) {
        getSharedPreferences().edit()
                .putString("draft-title", current_title)
                .apply();
    }

    public void putLoginKey(String key) {
        getSharedPreferences().edit()
                .putString("loginKey", key)
                .apply();
    }

    public void putPasswordKey(String key) {
        getSharedPreferences().edit()
                .putString("passwordKey", key)
                .apply();
    }

    public void putMigration(boolean migration) {
        getSharedPreferences().edit()
                .putBoolean("migration_completed", migration)
                .apply();
    }

    /**
     * Clears the four draft keys in one edit, so later reads fall back to their defaults: null
     * contents and title, "0" name and a false saved flag.
     */
    public void removeEditPrefs() {
        getSharedPreferences().edit()
                .remove("draft-name")
                .remove("is-saved-note")
                .remove("draft-contents")
                .remove("draft-title")
                .apply();
    }

    /**
     * With both keys gone the getters return "error" and "---", so the next updateAcc queues a
     * user check instead of a link.
     */
    public void removeLoginPrefs() {
        getSharedPreferences().edit()
                .remove("loginKey")
                .remove("passwordKey")
                .apply();
    }

    // Override onTerminate for cleanup (though rarely called)
    @Override
    public void onTerminate() {
        // Closes the database first, then gives tasks already queued on the executor up to five
        // seconds before forcing it down.
        super.onTerminate();
        closeDatabase();
        if(executor != null && !executor.isShutdown()) {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    executor.shutdownNow(); // Force shutdown
                }
            } catch (InterruptedException e) {
                // On interrupt the executor is forced down and the thread's interrupt flag
                // restored for callers further up.
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        // Завершаем TextToSpeech
        if (tts != null) {
            tts.stop();
            // After shutdown and nulling, speak logs an error instead of speaking and stopSpeak
            // does nothing.
            tts.shutdown();
            tts = null;
            Log.d(TAG, "TextToSpeech shut down");
        }
        Log.w(Config.TAG, "AppController terminated");
    }
}
