package com.fendato.magicwand_X;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.fendato.magicwand_X.db.MySQLiteOpenHelper;

/**
 * The application: the "user" preferences of the logged-in user, the app's context, the uid of the
 * open chat screen, and the one database handle that every MySQLiteStatement shares.
 */
public class MagicWandApplication extends Application {

    public static SharedPreferences sp;
    /** The user of the open chat screen, 0 when none is open. */
    public static long currUid;
    private static Context context;
    private SQLiteDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = new MySQLiteOpenHelper(this).getWritableDatabase();
        }
        return database;
    }
}
