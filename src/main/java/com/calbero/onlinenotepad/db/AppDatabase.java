package com.calbero.onlinenotepad.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The notes database, one instance for the process. Closing it drops the instance, so the next
 * getInstance opens it again.
 */
@Database(entities = {NotesEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract NotesDao notesDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "notes.db").build();
        }
        return instance;
    }

    @Override
    public void close() {
        super.close();
        synchronized (AppDatabase.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
