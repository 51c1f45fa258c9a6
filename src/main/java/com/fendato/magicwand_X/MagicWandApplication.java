package com.fendato.magicwand_X;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.fendato.magicwand_X.db.MySQLiteOpenHelper;
import com.fendato.magicwand_X.db.MySQLiteStatement;
import com.igexin.sdk.PushManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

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
        // the push service, unless its switch in the settings was turned off
        if (sp.getBoolean("push", true)) {
            PushManager.getInstance().initialize(this);
        }
    }

    public static Context getContext() {
        return context;
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = new MySQLiteOpenHelper(this).getWritableDatabase();
            MySQLiteStatement statement = new MySQLiteStatement(this);
            if (!statement.queryChannel()) {
                addChannels(statement);
            }
        }
        return database;
    }

    /** Fills the channel list from the one the app ships with (res/raw/channellist.json). */
    private void addChannels(MySQLiteStatement statement) {
        try (InputStream in = getResources().openRawResource(R.raw.channellist)) {
            JSONArray channels = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int i = 0; i < channels.length(); i++) {
                JSONObject c = channels.getJSONObject(i);
                statement.addChannel(c.getString("cb_id"), c.getString("cb_title"), c.getString("cb_logo"), c.getString("cb_url"),
                        c.getString("cb_is_img"), c.getString("cb_to_area"), c.getString("cb_age"), c.getString("cb_sex"),
                        c.getString("cb_content"), c.getString("legal"), c.getString("cb_sort"));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
